/*
 * Parses an ajf XML configuration with JDOM and flattens it into dotted Properties keys: top-level
 * view elements become view.<name>, and each action element yields <name>.class plus per-view
 * entries. getAjfConfig and getAjfXmlConfig read a filesystem path and each return a fresh
 * Properties; they differ in which action attributes they copy. read instead loads a classpath
 * resource into the shared static table that getConfigProp returns. The setProperty guard lets
 * optional attributes be absent without leaving a key.
 */
package com.britetor.mvc;

import com.britetor.StringUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
* 读取ajf.xml文件
*/
public class AjfXmlRead
{
	/**
	 * Filled only by read and exposed through getConfigProp; read never clears it, so a second
	 * call overwrites matching keys and keeps the rest.
	 */
	private static Properties configProp=new Properties();
	private static List includeFileList=new ArrayList();
	/**
	 * Anchor for getResourceAsStream in read, so a configured name without a leading slash
	 * resolves relative to this class's package.
	 */
	private static Class clazz=AjfXmlRead.class;
	/**
	* 读取xml文件,获取配置.
	*/
	public static Properties getAjfConfig(String configFile) throws Exception
	{
		// This local shadows the static field, so each call returns an independent table and
		// leaves getConfigProp's table untouched.
		Properties configProp=new Properties();

		int i=0;
		int num=0;
		List list=null;
		Element ele=null;
		Element ele2=null;
		String v=null;
		String t=null;
		String key=null;
		List subList=null;

		Document doc=null;
		Element root=null;
		SAXBuilder builder=null;
		int actionViewNum=0;
		int j=0;
		String actionName=null;
		String actionClass=null;
		String actionViewName=null;
		String actionViewUrl=null;
		String actionViewRedirect=null;

		InputStream ins=null;

		builder=new SAXBuilder();
		// Opened outside the try, so a missing file throws before any parsing; the finally closes
		// the stream once the document is built.
		ins=new FileInputStream(configFile);
		try
		{
			doc=builder.build(ins);
		}
		finally
		{
			ins.close();
		}

		root=doc.getRootElement();/* ajf */

		// include elements are only checked for a file attribute, never loaded; one missing
		// attribute aborts the load before views or actions are read.
		list=root.getChildren("include");
		num=list.size();

		for(i=0;i<num;i++)
		{
			ele=(Element)list.get(i);
			v=ele.getAttributeValue("file");
			if(v==null) throw new Exception("attribute 'file' of include can not empty");
		}

		list=root.getChildren("view");
		num=list.size();

		for(i=0;i<num;i++)
		{
			ele=(Element)list.get(i);
			v=ele.getAttributeValue("name");
			if(v==null) throw new Exception("attribute 'name' of view can not empty");
			t=ele.getText();
			if(t==null) throw new Exception("text of view can not empty");
				
			// With duplicate view names the last one wins, since Properties overwrites on the same
			// key.
			setProperty(configProp,"view."+v,t);
		}

		list=root.getChildren("action");
		num=list.size();

		for(i=0;i<num;i++)
		{
			ele=(Element)list.get(i);
			// A missing name attribute is concatenated as the text null, giving keys such as
			// null.class.
			actionName=ele.getAttributeValue("name");
			actionClass=ele.getAttributeValue("class");
			/*
			* name=run
			* class=com.britetor.Aaaa
			* type=db
			* view=list
			* 以上为action基本信息
			* *******************
			* 以下为action的view子元素信息
			* *************
			* <view name="" state="exception/finish">/britetor/user/n1</view>
			* <view name="doemail">/britetor/user/n1</view>
			*/
			setProperty(configProp,actionName+".class",actionClass);
			// type and view are copied only by this method; an absent attribute leaves no key.
			setProperty(configProp,actionName+".type",ele.getAttributeValue("type"));
			setProperty(configProp,actionName+".view",ele.getAttributeValue("view"));

			subList=ele.getChildren("view");
			actionViewNum=subList.size();

			for(j=0;j<actionViewNum;j++)
			{
				ele2=(Element)subList.get(j);
				actionViewName=ele2.getAttributeValue("name");
				actionViewUrl=ele2.getText();
				actionViewRedirect=ele2.getAttributeValue("redirect");
				// Example: action run with a view named doemail, text /britetor/user/n1 and
				// redirect true yields run.view.doemail=/britetor/user/n1 and
				// run.view.doemail.redirect=true.
				setProperty(configProp,actionName+".view."+actionViewName,actionViewUrl);
				setProperty(configProp,actionName+".view."+actionViewName+".redirect",actionViewRedirect);
			}
		}

		return configProp;
	}


	/**
	 * Same parsing as getAjfConfig, except each action contributes <name>.forward instead of type
	 * and view, and view children store only their text with no redirect entry; AjfXmlServlet
	 * reads this form.
	 */
	public static Properties getAjfXmlConfig(String configFile) throws Exception
	{
		Properties configProp=new Properties();

		int i=0;
		int num=0;
		List list=null;
		Element ele=null;
		Element ele2=null;
		String v=null;
		String t=null;
		String key=null;
		List subList=null;
		
		Document doc=null;
		Element root=null;
		SAXBuilder builder=null;
		int actionViewNum=0;
		int j=0;
		String actionName=null;
		String actionClass=null;
		String actionViewName=null;
		String actionViewUrl=null;
		String actionViewRedirect=null;
		
		InputStream ins=null;
		
		builder=new SAXBuilder();
		ins=new FileInputStream(configFile);
		try
		{
			doc=builder.build(ins);
		}
		finally
		{
			ins.close();
		}
		
		root=doc.getRootElement();/* ajf */
		
		list=root.getChildren("include");
		num=list.size();
		
		for(i=0;i<num;i++)
		{
			ele=(Element)list.get(i);
			v=ele.getAttributeValue("file");
			if(v==null) throw new Exception("attribute 'file' of include can not empty");
		}
		
		list=root.getChildren("view");
		num=list.size();
		
		for(i=0;i<num;i++)
		{
			ele=(Element)list.get(i);
			v=ele.getAttributeValue("name");
			if(v==null) throw new Exception("attribute 'name' of view can not empty");
			t=ele.getText();
			if(t==null) throw new Exception("text of view can not empty");
			
			setProperty(configProp,"view."+v,t);
		}
		
		list=root.getChildren("action");
		num=list.size();
		
		for(i=0;i<num;i++)
		{
			ele=(Element)list.get(i);
			actionName=ele.getAttributeValue("name");
			actionClass=ele.getAttributeValue("class");
			
			setProperty(configProp,actionName+".class",actionClass);
			// A non-empty forward lets the servlet dispatch straight to that target without
			// instantiating the class.
			setProperty(configProp,actionName+".forward",ele.getAttributeValue("forward"));
			
			subList=ele.getChildren("view");
			actionViewNum=subList.size();
			
			for(j=0;j<actionViewNum;j++)
			{
				ele2=(Element)subList.get(j);
				actionViewName=ele2.getAttributeValue("name");
				actionViewUrl=ele2.getText();
				setProperty(configProp,actionName+".view."+actionViewName,actionViewUrl);
			}		
		}
		
		return configProp;
	}


	/**
	* 读取xml文件,获取配置.
	*/
	public static void read() throws Exception
	{
		// The name comes from AjfConfig and is read from the classpath rather than the filesystem.
		String configFile=AjfConfig.get_ajf_config_file();
		int i=0;
		int num=0;
		List list=null;
		Element ele=null;
		Element ele2=null;
		String v=null;
		String t=null;
		String key=null;
		List subList=null;

		Document doc=null;
		Element root=null;
		SAXBuilder builder=null;
		int actionViewNum=0;
		int j=0;
		String actionName=null;
		String actionClass=null;
		String actionViewName=null;
		String actionViewUrl=null;
		String actionViewRedirect=null;

		InputStream ins=null;

		builder=new SAXBuilder();
		ins=clazz.getResourceAsStream(configFile);
		try
		{
			doc=builder.build(ins);
		}
		finally
		{
			// Skips close when getResourceAsStream found no resource and returned null.
			if(ins!=null) ins.close();
		}

		root=doc.getRootElement();/* ajf */

		list=root.getChildren("include");
		num=list.size();

		for(i=0;i<num;i++)
		{
			ele=(Element)list.get(i);
			v=ele.getAttributeValue("file");
			if(v==null) throw new Exception("attribute 'file' of include can not empty");
		}

		list=root.getChildren("view");
		num=list.size();

		for(i=0;i<num;i++)
		{
			ele=(Element)list.get(i);
			v=ele.getAttributeValue("name");
			if(v==null) throw new Exception("attribute 'name' of view can not empty");
			t=ele.getText();
			if(t==null) throw new Exception("text of view can not empty");

			// Written directly, since t was checked non-null just above.
			configProp.setProperty("view."+v,t);
		}

		list=root.getChildren("action");
		num=list.size();

		for(i=0;i<num;i++)
		{
			ele=(Element)list.get(i);
			actionName=ele.getAttributeValue("name");
			actionClass=ele.getAttributeValue("class");
			/*
			* name=run
			* class=com.britetor.Aaaa
			* type=db
			* view=list
			* 以上为action基本信息
			* *******************
			* 以下为action的view子元素信息
			* *************
			* <view name="" state="exception/finish">/britetor/user/n1</view>
			* <view name="doemail">/britetor/user/n1</view>
			*/
			setProperty(configProp,actionName+".class",actionClass);
			subList=ele.getChildren("view");
			actionViewNum=subList.size();

			for(j=0;j<actionViewNum;j++)
			{
				ele2=(Element)subList.get(j);
				actionViewName=ele2.getAttributeValue("name");
				actionViewUrl=ele2.getText();
				actionViewRedirect=ele2.getAttributeValue("redirect");
				// Written directly, so this entry is not filtered by StringUtil.isempty like the
				// redirect entry below.
				configProp.setProperty(actionName+".view."+actionViewName,actionViewUrl);
				setProperty(configProp,actionName+".view."+actionViewName+".redirect",actionViewRedirect);
			}
		}
	}

	/**
	 * Returns the static table filled by read itself, which has no entries until read has run.
	 */
	public static Properties getConfigProp()
	{
		return configProp;
	}

	/**
	 * Stores nothing when prop is null or StringUtil.isempty flags the key or value, so absent
	 * attributes never reach Properties.setProperty, which rejects null values.
	 */
	public static void setProperty(Properties prop,String key,String val)
	{
		if(prop==null) return;
		if(StringUtil.isempty(key)) return;
		if(StringUtil.isempty(val)) return;
		prop.setProperty(key,val);
	}
}
