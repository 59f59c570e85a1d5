/*
 * Starts one embedded Jetty, lazily on the first base() call, and caches its URL so every web test
 * shares it. The server serves a temporary copy of src/main/webapp in which ajf.properties gains
 * PROPS and ajf.xml gains XML before start-up. get sends a GET that does not follow redirects and
 * hands back status, Location and body for the tests to assert on.
 */
package com.britetor.mvc;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.Scanner;
import java.util.stream.Stream;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * One embedded Jetty for every web test (the servlets keep their configuration in static fields),
 * serving a copy of src/main/webapp whose ajf.properties and ajf.xml also name the tests' own actions.
 */
public class Web {
    /**
     * Null until base() first succeeds. After that it is reused, and nothing here stops the
     * server.
     */
    static String base = null;

    /**
     * The leading newline keeps the first appended key off the file's last line.
     */
    static final String PROPS = "\n/t_new.class=com.britetor.mvc.NewAction\n"
        + "/t_2.class=com.britetor.mvc.Action2\n/t_2.view.page=/pages/demo/view2.jsp\n";
    /**
     * This text replaces the closing </ajf> tag and ends with its own, so the added actions fall
     * inside the root element. The "saved" view has redirect="1", which WebTest expects to answer
     * with a 302.
     */
    static final String XML = "<action name=\"/t_new\" class=\"com.britetor.mvc.NewAction\">"
        + "<view name=\"page\">/pages/demo/view1.jsp</view></action>\n"
        + "<action name=\"/t_old\" class=\"com.britetor.mvc.OldAction\">"
        + "<view name=\"page\">/pages/demo/view3.jsp</view>"
        + "<view name=\"saved\" redirect=\"1\">/pages/demo/view4.jsp</view></action>\n</ajf>";

    static synchronized String base() throws Exception {
        if (base != null) return base;
        // A relative path, so the tests must run with the project root as working directory.
        Path src = Paths.get("src/main/webapp");
        Path dir = Files.createTempDirectory("ajf-web");
        // Files.walk yields each directory before its contents, so target folders exist before
        // files are copied into them.
        try (Stream<Path> s = Files.walk(src)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                Path to = dir.resolve(src.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to);
            }
        }
        // APPEND without CREATE makes this fail if the webapp has no ajf.properties.
        Files.write(dir.resolve("WEB-INF/ajf.properties"), PROPS.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        Path xml = dir.resolve("WEB-INF/ajf.xml");
        // Every "</ajf>" in the file is replaced, so it must occur once.
        Files.write(xml, new String(Files.readAllBytes(xml), StandardCharsets.UTF_8).replace("</ajf>", XML).getBytes(StandardCharsets.UTF_8));

        Server server = new Server(0);
        WebAppContext ctx = new WebAppContext(dir.toString(), "/");
        // Classes come from the test classpath first, so the webapp finds the test actions and
        // shares the servlets' static state with the tests.
        ctx.setParentLoaderPriority(true);
        // These three steps make JSP pages work: Jasper's initializer runs through the starter
        // bean and uses SimpleInstanceManager to create instances.
        ctx.setAttribute("org.eclipse.jetty.containerInitializers",
            Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
        ctx.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
        ctx.addBean(new ServletContainerInitializersStarter(ctx), true);
        server.setHandler(ctx);
        server.start();
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        return base;
    }

    /** status, Location header and body of a GET that follows no redirect */
    static String[] get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base() + path).openConnection();
        c.setInstanceFollowRedirects(false);
        int status = c.getResponseCode();
        // Error statuses carry their body in the error stream, which may be null and then counts
        // as an empty body.
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        // The "\A" delimiter makes the whole body a single token; an empty body yields no token,
        // hence "".
        Scanner sc = new Scanner(in == null ? new java.io.ByteArrayInputStream(new byte[0]) : in, "UTF-8").useDelimiter("\\A");
        String body = sc.hasNext() ? sc.next() : "";
        return new String[]{status + "", c.getHeaderField("Location"), body};
    }
}
