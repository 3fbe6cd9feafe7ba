/*
 * Carries one server's connection settings, read from a database row, to the FTP and SFTP clients,
 * which take the whole object. Every value except port is a string, and isPasvMode turns the
 * stored flag into the boolean the clients need.
 */
package cn.ralsavio.ftp.model;

/**
 * One FTP server's settings, a row of table ftp_server: each field is named as its column.
 */
public class FtpServer {

	/**
	 * The key that findByName matches in the service tests.
	 */
	private String server_name;
	/**
	 * "ftp" or "sftp" in the test rows, which findByType and findListByType match on.
	 */
	private String server_type;
	private String server_ip;
	/**
	 * A primitive, so it stays 0 when never set.
	 */
	private int port;
	private String username;
	private String passwd;
	/**
	 * The base directory on the server: the client tests expect both relative remote paths and
	 * ones starting with "/" to land beneath it.
	 */
	private String path;
	/**
	 * The control-channel charset, such as UTF-8 or GBK in the test rows.
	 */
	private String encoding;
	/** "1" for passive mode. */
	private String pasv_mode;
	/** Milliseconds between keep-alive NOOPs during a transfer; "0" sends none. */
	private String timeout = "0";

	public String getServer_name() {
		return server_name;
	}

	public void setServer_name(String server_name) {
		this.server_name = server_name;
	}

	public String getServer_type() {
		return server_type;
	}

	public void setServer_type(String server_type) {
		this.server_type = server_type;
	}

	public String getServer_ip() {
		return server_ip;
	}

	public void setServer_ip(String server_ip) {
		this.server_ip = server_ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getPasv_mode() {
		return pasv_mode;
	}

	public void setPasv_mode(String pasv_mode) {
		this.pasv_mode = pasv_mode;
	}

	/**
	 * Only the exact string "1" means passive, so "0", null or any other text gives active mode.
	 */
	public boolean isPasvMode() {
		return "1".equals(pasv_mode);
	}

	/**
	 * The service test expects a row whose timeout is null to read as "0", the field's default.
	 */
	public String getTimeout() {
		return timeout;
	}

	public void setTimeout(String timeout) {
		this.timeout = timeout;
	}
}
