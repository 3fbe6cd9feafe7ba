// Stand-in for ftp4j's FTPClient, which no registry serves: the members FtpClient calls,
// handed on to commons-net. A command the server refuses throws.
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

public class FTPClient {

    public static final int TYPE_BINARY = 2;

    private final org.apache.commons.net.ftp.FTPClient client = new org.apache.commons.net.ftp.FTPClient();

    private void check(boolean ok) throws IOException {
        if (!ok) {
            // A refused command throws IOException with the server's reply text here, whereas
            // ftp4j throws its FTPException carrying the reply code.
            throw new IOException(client.getReplyString());
        }
    }

    public void setCharset(String charset) {
        client.setControlEncoding(charset);
    }

    public void setAutoNoopTimeout(long millis) {
        client.setControlKeepAliveTimeout(Duration.ofMillis(millis));
    }

    public void connect(String host, int port) throws IOException {
        client.connect(host, port);
        check(FTPReply.isPositiveCompletion(client.getReplyCode()));
    }

    public void login(String username, String password) throws IOException {
        check(client.login(username, password));
    }

    public void setPassive(boolean passive) {
        if (passive) {
            client.enterLocalPassiveMode();
        } else {
            client.enterLocalActiveMode();
        }
    }

    public void setType(int type) throws IOException {
        check(client.setFileType(type == TYPE_BINARY ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE));
    }

    public void changeDirectory(String path) throws IOException {
        check(client.changeWorkingDirectory(path));
    }

    public void changeDirectoryUp() throws IOException {
        check(client.changeToParentDirectory());
    }

    public void createDirectory(String name) throws IOException {
        check(client.makeDirectory(name));
    }

    public void deleteDirectory(String path) throws IOException {
        check(client.removeDirectory(path));
    }

    public void deleteFile(String name) throws IOException {
        check(client.deleteFile(name));
    }

    public FTPFile[] list() throws IOException {
        org.apache.commons.net.ftp.FTPFile[] files = client.listFiles();
        FTPFile[] list = new FTPFile[files.length];
        for (int i = 0; i < files.length; i++) {
            // Every entry that is not a directory becomes TYPE_FILE, so links never get ftp4j's
            // TYPE_LINK.
            list[i] = new FTPFile(files[i].getName(), files[i].isDirectory() ? FTPFile.TYPE_DIRECTORY : FTPFile.TYPE_FILE);
        }
        return list;
    }

    /** Stores the stream from streamOffset on as fileName, from byte restartAt of the remote file. */
    public void upload(String fileName, InputStream inputStream, long restartAt, long streamOffset, Object listener) throws IOException {
        // The listener argument is ignored here, whereas ftp4j reports transfer progress to it.
        client.setRestartOffset(restartAt);
        inputStream.skip(streamOffset);
        check(client.storeFile(fileName, inputStream));
    }

    /** Ends the login (REIN) and keeps the connection. */
    public void logout() throws IOException {
        check(FTPReply.isPositiveCompletion(client.rein()));
    }

    public void disconnect(boolean sendQuitCommand) throws IOException {
        try {
            if (sendQuitCommand) {
                client.quit();
            }
        } finally {
            client.disconnect();
        }
    }
}
