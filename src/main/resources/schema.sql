create table if not exists t_op(op_id int primary key, op_name varchar(100), op_url varchar(200));
create table if not exists t_user_op(user_id int, op_id int);
create table if not exists t_menu(menu_id int primary key, menu_pid int, menu_name varchar(100), menu_url varchar(200), menu_target varchar(50));
create table if not exists t_log(log_id int primary key, log_user varchar(50), log_info varchar(500), log_type varchar(50));
create table if not exists t_data_file(file_id int primary key, file_name varchar(200));
merge into t_op(op_id, op_name, op_url) key(op_id) values(1, 'admin page', '/admin.do');
create table if not exists t_air(air_id int primary key, stcode varchar(20), stname varchar(50), filltime date, dwcode varchar(20), dwname varchar(50), so2 decimal(10,3), no2 decimal(10,3), pm decimal(10,3), api_so2 int, api_no2 int, api_pm int, api_max int, polution varchar(50), lvl varchar(10), description varchar(50));
create table if not exists t_air_yb(air_id int primary key, stcode varchar(20), stname varchar(50), filltime date, dwcode varchar(20), dwname varchar(50), so2 decimal(10,3), no2 decimal(10,3), pm decimal(10,3), api_so2 int, api_no2 int, api_pm int, api_max int, polution varchar(50), lvl varchar(10), description varchar(50));
create table if not exists t_water(id int primary key, dwcode varchar(20), filltime date, t decimal(10,3), ph decimal(10,3), do decimal(10,3), ec decimal(10,3), tb decimal(10,3), imn decimal(10,3), toc decimal(10,3), nh3n decimal(10,3));
