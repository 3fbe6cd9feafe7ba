package cn.ralsavio.ftp;

import cn.ralsavio.ftp.model.FtpServer;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** FtpClient against Apache FtpServer on 127.0.0.1, reading the files on the server's disk. */
class FtpClientTest {

    /**
     * Static, so one folder lasts for all tests; /base resolves to home/base.
     */
    @TempDir
    static Path home;
    @TempDir
    static Path local;
    /**
     * Fully qualified because the simple name FtpServer already refers to the imported settings
     * model.
     */
    static org.apache.ftpserver.FtpServer server;
    static int port;

    @BeforeAll
    static void startServer() throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port, which is only known after start and is read
        // back at the end of this method.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("ftpuser");
        user.setPassword("secret");
        user.setHomeDirectory(home.toString());
        // Without WritePermission the server would refuse every upload, directory creation and
        // delete.
        user.setAuthorities(List.of(new WritePermission()));
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
        port = factory.getListener("default").getPort();
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    static FtpClient client(String passwd) {
        FtpServer settings = new FtpServer();
        settings.setServer_ip("127.0.0.1");
        settings.setPort(port);
        settings.setUsername("ftpuser");
        settings.setPasswd(passwd);
        settings.setPath("/base");
        settings.setEncoding("UTF-8");
        // Passive mode, so the client opens the data connections to the server.
        settings.setPasv_mode("1");
        return new FtpClient(settings);
    }

    static Path file(Path dir, String name) throws Exception {
        Files.createDirectories(dir);
        return Files.writeString(dir.resolve(name), "content of " + name);
    }

    @Test
    void uploadMakesMissingDirectoriesAndDefaultsTheName() throws Exception {
        FtpClient client = client("secret");
        Path a = file(local, "a.txt");
        // The test expects the backslash-separated path to become nested directories, and a null
        // name to keep the local file name.
        client.upload(a.toString(), "d1\\d2", null);
        // A leading slash still resolves under /base, not the server root.
        client.upload(a.toFile(), "/d3", "b.txt");
        try (FileInputStream is = new FileInputStream(a.toFile())) {
            client.upload(is, "d3", "c.txt");
        }
        assertEquals("content of a.txt", Files.readString(home.resolve("base/d1/d2/a.txt")));
        assertEquals("content of a.txt", Files.readString(home.resolve("base/d3/b.txt")));
        assertEquals("content of a.txt", Files.readString(home.resolve("base/d3/c.txt")));
    }

    @Test
    void uploadListGoesOnPastABadEntryAndThrowsAtTheEnd() throws Exception {
        // The second entry is a directory, which cannot be read as a file.
        List<String> locals = Arrays.asList(file(local, "x.txt").toString(), local.toString(),
                file(local, "y.txt").toString(), file(local, "z.txt").toString());
        // Only the first upload gets a given remote name; the assertions show the others keep
        // their local names.
        Exception e = assertThrows(Exception.class,
                () -> client("secret").upload(locals, Arrays.asList("l", "l", "l"), Arrays.asList("one.txt")));
        // The error is expected only after the loop, carrying the failed entry's cause.
        assertTrue(e.getMessage().contains("FileNotFoundException"));
        assertEquals("content of x.txt", Files.readString(home.resolve("base/l/one.txt")));
        assertTrue(Files.exists(home.resolve("base/l/y.txt")));
        // With three remote directories for four local files, the test expects the fourth file not
        // to be uploaded.
        assertFalse(Files.exists(home.resolve("base/l/z.txt")));
    }

    @Test
    void deletePathEmptiesOrRemovesTheTree() throws Exception {
        Path tree = home.resolve("base/t");
        file(tree, "x.txt");
        file(tree.resolve("s/ss"), "z.txt");
        // With false, the test expects every file and subfolder gone but t itself kept.
        client("secret").deletePath("t", false);
        assertTrue(Files.isDirectory(tree));
        assertEquals(0, tree.toFile().list().length);

        file(tree.resolve("s"), "y.txt");
        // With true, t goes as well, while its parent base must remain.
        client("secret").deletePath("/t", true);
        assertFalse(Files.exists(tree));
        assertTrue(Files.isDirectory(home.resolve("base")));
    }

    @Test
    void deletePathOfAMissingDirectoryLeavesTheLoginDirectory() throws Exception {
        file(home, "login.txt");
        // A missing directory must not lead to deleting in the login directory, where login.txt
        // sits.
        client("secret").deletePath("missing", true);
        assertTrue(Files.exists(home.resolve("login.txt")));
    }

    @Test
    void deleteFileByNameOrByPath() throws Exception {
        Path dir = home.resolve("base/del");
        file(dir, "a.txt");
        file(dir, "b.txt");
        file(dir, "keep.txt");
        // A directory plus a name here, then one full path with a null name.
        client("secret").deleteFile("del", "a.txt");
        client("secret").deleteFile("/del/b.txt", null);
        assertArrayEquals(new String[] { "keep.txt" }, dir.toFile().list());
    }

    @Test
    void emptyFileReturnsWithoutConnectingAndAWrongPasswordThrows() throws Exception {
        FtpClient client = client("wrong");
        File empty = Files.createFile(local.resolve("empty.txt")).toFile();
        // An empty file is expected to return before connecting, so the wrong password raises
        // nothing yet.
        client.upload(empty, "e", null);
        Exception e = assertThrows(Exception.class, () -> client.upload(file(local, "w.txt").toFile(), "e", null));
        // 530 is the FTP reply for a failed login.
        assertTrue(e.getMessage().contains("530"));
        assertFalse(Files.exists(home.resolve("base/e")));
    }

    @Test
    void refusedUploadThrows() throws Exception {
        Files.createDirectories(home.resolve("base/taken"));
        // A remote name that is an existing directory makes the store fail, and the client must
        // throw.
        assertThrows(Exception.class, () -> client("secret").upload(file(local, "t.txt").toFile(), "", "taken"));
    }
}
