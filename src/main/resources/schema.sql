create table if not exists ftp_server (
    server_name varchar(100),
    server_type varchar(50),
    server_ip varchar(100),
    port int,
    username varchar(100),
    passwd varchar(100),
    path varchar(255),
    encoding varchar(20),
    pasv_mode varchar(1),
    timeout varchar(20)
);
