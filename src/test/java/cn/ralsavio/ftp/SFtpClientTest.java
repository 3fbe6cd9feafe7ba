package cn.ralsavio.ftp;

import cn.ralsavio.ftp.model.FtpServer;

import com.jcraft.jsch.ChannelSftp;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** SFtpClient against Apache MINA SSHD on 127.0.0.1, its files rooted at a temporary folder. */
class SFtpClientTest {

    @TempDir
    static Path root;
    @TempDir
    static Path home;
    @TempDir
    static Path local;
    static SshServer sshd;
    static String userHome;

    @BeforeAll
    static void startServer() throws Exception {
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        // Generates a host key at start, so known_hosts can only be written afterwards.
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Any username passes; only the password is checked.
        sshd.setPasswordAuthenticator((username, password, session) -> "secret".equals(password));
        sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        // The SFTP root "/" maps to the root folder, so /base is root/base.
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(root));
        sshd.start();
        // loadKeys(null) gives the generated key pair, whose public half goes into known_hosts in
        // OpenSSH text form.
        String key = PublicKeyEntry.toString(sshd.getKeyPairProvider().loadKeys(null).iterator().next().getPublic());
        Files.createDirectories(home.resolve(".ssh"));
        // The [host]:port form is how known_hosts names a host on a port other than 22.
        Files.writeString(home.resolve(".ssh/known_hosts"), "[127.0.0.1]:" + sshd.getPort() + " " + key + "\n");
        // setProperty returns the previous value, kept so stopServer can restore it.
        userHome = System.setProperty("user.home", home.toString());
    }

    @AfterAll
    static void stopServer() throws Exception {
        System.setProperty("user.home", userHome);
        sshd.stop();
    }

    static SFtpClient client() {
        FtpServer settings = new FtpServer();
        settings.setServer_ip("127.0.0.1");
        settings.setPort(sshd.getPort());
        settings.setUsername("sftpuser");
        settings.setPasswd("secret");
        settings.setPath("/base");
        return new SFtpClient(settings);
    }

    static Path file(Path dir, String name) throws Exception {
        Files.createDirectories(dir);
        return Files.writeString(dir.resolve(name), "content of " + name);
    }

    /**
     * Disconnecting the channel leaves its SSH session open, so both are closed.
     */
    static void close(ChannelSftp sftp) throws Exception {
        sftp.disconnect();
        sftp.getSession().disconnect();
    }

    @Test
    void uploadMakesMissingDirectories() throws Exception {
        client().upload(file(local, "a.txt").toString(), "d1/d2", null);
        assertEquals("content of a.txt", Files.readString(root.resolve("base/d1/d2/a.txt")));
    }

    @Test
    void uploadListGoesOnPastABadEntryAndThrowsAtTheEnd() throws Exception {
        List<String> locals = Arrays.asList(local.toString(), file(local, "y.txt").toString());
        // The first entry is a directory; the second is still expected to be uploaded before the
        // error.
        assertThrows(Exception.class, () -> client().upload(locals, Arrays.asList("l", "l"), null));
        assertEquals("content of y.txt", Files.readString(root.resolve("base/l/y.txt")));
    }

    @Test
    void refusedUploadThrows() throws Exception {
        Files.createDirectories(root.resolve("base/taken"));
        assertThrows(Exception.class, () -> client().upload(file(local, "t.txt").toFile(), "", "taken"));
    }

    @Test
    void downloadListAndDeleteOnOneChannel() throws Exception {
        file(root.resolve("base/dl"), "a.txt");
        file(root.resolve("base/dl"), "b.txt");
        SFtpClient client = client();
        // The channel stays open across download, delete and listFiles, and the test closes it in
        // finally.
        ChannelSftp sftp = client.openServer();
        try {
            Path saved = local.resolve("saved.txt");
            client.download("/base/dl", "a.txt", saved.toString(), sftp);
            assertEquals("content of a.txt", Files.readString(saved));

            client.delete("/base/dl", "b.txt", sftp);
            List<String> names = new ArrayList<String>();
            // listFiles gives plain objects, each of them an LsEntry.
            for (Object entry : client.listFiles("/base/dl", sftp)) {
                names.add(((ChannelSftp.LsEntry) entry).getFilename());
            }
            assertTrue(names.contains("a.txt"));
            assertFalse(names.contains("b.txt"));
        } finally {
            close(sftp);
        }
    }

    @Test
    void deletePathEmptiesTheTreeAndKeepsTheDirectory() throws Exception {
        Path tree = root.resolve("base/t");
        file(tree, "x.txt");
        file(tree.resolve("s"), "y.txt");
        file(tree.resolve("s/ss"), "z.txt");
        // This deletePath takes no flag, and the test expects t emptied but kept.
        client().deletePath("t");
        assertTrue(Files.isDirectory(tree));
        assertEquals(0, tree.toFile().list().length);
    }

    @Test
    void deleteFileTakesTheNameFromThePath() throws Exception {
        Path dir = root.resolve("base/del");
        file(dir, "a.txt");
        file(dir, "keep.txt");
        // With a null name the file name is taken from the end of the path.
        client().deleteFile("/del/a.txt", null);
        assertArrayEquals(new String[] { "keep.txt" }, dir.toFile().list());
    }

    @Test
    void unknownHostKeyGivesNoChannel() throws Exception {
        // A user.home with no known_hosts leaves the host key unknown, and openServer is expected
        // to return null rather than throw.
        System.setProperty("user.home", local.toString());
        try {
            assertNull(client().openServer());
        } finally {
            System.setProperty("user.home", home.toString());
        }
    }
}
