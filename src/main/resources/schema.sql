create table if not exists t_op(op_id int primary key, op_name varchar(100), op_url varchar(200));
create table if not exists t_user_op(user_id int, op_id int);
create table if not exists t_menu(menu_id int primary key, menu_pid int, menu_name varchar(100), menu_url varchar(200), menu_target varchar(50));
create table if not exists t_log(log_id int primary key, log_user varchar(50), log_info varchar(500), log_type varchar(50));
create table if not exists t_data_file(file_id int primary key, file_name varchar(200));
merge into t_op(op_id, op_name, op_url) key(op_id) values(1, 'admin page', '/admin.do');
