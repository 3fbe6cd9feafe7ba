/*
 * Uploads files to an FTP server and deletes files and directory trees from it through ftp4j; each
 * upload or delete call opens its own connection and closes it in a finally block. Each operation
 * builds its target by joining the configured base path with a caller-given relative path, after
 * turning backslashes into slashes and dropping one leading slash. openServer connects, logs in
 * and sets passive mode. cdPath then makes the target the working directory, creating missing
 * segments through mkDir, so files are sent or deleted by bare name. Uploads collect their
 * failures and rethrow them together after the connection is closed, while the delete methods
 * return without reporting errors.
 */
package cn.ralsavio.ftp;

import cn.ralsavio.ftp.model.FtpServer;

import com.puff.log.Log;
import com.puff.log.LogFactory;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * @类名称: FtpClient
 * @类描述: Ftp工具客户端
 */
public class FtpClient {
    /**
     * Shared by all instances; it records each connect and login step and the combined upload
     * error text.
     */
    public static final Log logger = LogFactory.get();

    /**
     * The same object passed in is kept and read again on every connection, so later setter calls
     * on it apply to later operations.
     */
    private FtpServer ftpServer;

    public FtpClient(FtpServer ftpServer) {
        this.ftpServer = ftpServer;
    }

    /**
     * Returns a connected, logged-in client that the caller must log out and disconnect; any
     * failure is logged and rethrown wrapped in a plain Exception.
     */
    protected FTPClient openServer() throws Exception {

        FTPClient ftpClient = null;
        //连接Ftp服务器
        try {
            ftpClient = new FTPClient();
            ftpClient.setCharset(this.ftpServer.getEncoding());

            // ftp4j sends NOOP commands after this much idle time, in milliseconds, to keep the
            // control connection open.
            ftpClient.setAutoNoopTimeout(Long.valueOf(this.ftpServer.getTimeout()));

            logger.info("Begin Open Ftp Server:[" + this.ftpServer.getServer_ip() + "][" + this.ftpServer.getPort() + "]");

            ftpClient.connect(ftpServer.getServer_ip(), this.ftpServer.getPort());

            logger.info("Open Ftp Server Completed:[" + this.ftpServer.getServer_ip() + "][" + this.ftpServer.getPort() + "]");
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("Open Ftp Server Exception:[" + this.ftpServer.getServer_ip() + "][" + this.ftpServer.getPort() + "] E:[" + e + "]", e);
            throw new Exception(e);
        }

        //登录Ftp服务器
        try {
            logger.info("Begin Login Ftp Server:[" + this.ftpServer.getUsername() + "]");

            ftpClient.login(this.ftpServer.getUsername(), this.ftpServer.getPasswd());

            logger.info("Login Ftp Server Completed:[" + this.ftpServer.getUsername() + "]");

            // This call sits inside the login try, so a failure here also disconnects before the
            // exception leaves.
            ftpClient.setPassive(this.ftpServer.isPasvMode());
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("Login Ftp Server Exception:[" + this.ftpServer.getUsername() + "] E:[" + e + "]", e);
            // Drops the connection after a failed login; an error while disconnecting is ignored
            // so the login error is the one rethrown.
            try {
                ftpClient.disconnect(true);
            } catch (Exception e1) {
            }
            throw new Exception(e);
        }

        return ftpClient;
    }

    /**
     * Leaves the client's working directory at path, creating missing directories when a direct
     * change fails; an empty path changes nothing.
     */
    public void cdPath(FTPClient ftpClient, String path) throws Exception {

        //路径替换
        path = this.swapString(path, "\\", "/");
        // Collapsing three slashes before two handles runs of up to four: a////b becomes a//b
        // after this step and a/b after the next.
        path = this.swapString(path, "///", "/");
        path = this.swapString(path, "//", "/");

        logger.info("Begin CD Path:[" + path + "]");

        try {
            //尝试直接转换到该路径
            if (path.length() > 0) {
                try {
                    // Starting from the root makes a relative path resolve from there instead of
                    // from the current directory; a failure here is ignored and the change below
                    // decides.
                    ftpClient.changeDirectory("/");
                } catch (Exception e) {
                }
                ftpClient.changeDirectory(path);
            }
        } catch (Exception e) {
            // Any failure of the direct change falls back to building the path one segment at a
            // time from the root.
            try {
                ftpClient.changeDirectory("/");
            } catch (Exception e1) {
            }
            // Splitting /data/img gives an empty first segment, then data and img; mkDir skips the
            // empty one, so the walk starts at the root.
            this.mkDir(ftpClient, path.split("/"), 0);
        }
    }

    /**
     * Recursive, one segment per call. A segment that can be neither entered nor created throws.
     */
    protected void mkDir(FTPClient ftpClient, String[] pathSubs, int index) throws Exception {
        // Empty segments, from a leading or doubled slash, are skipped but still advance the
        // index.
        if (pathSubs[index] != null && pathSubs[index].length() > 0) {
            try {
                ftpClient.changeDirectory(pathSubs[index]);
            } catch (Exception e) {
                // Entering is tried first so existing directories are reused; creating is
                // attempted only when entering fails.
                ftpClient.createDirectory(pathSubs[index]);
                ftpClient.changeDirectory(pathSubs[index]);
            }
        }
        index++;
        if (index < pathSubs.length) {
            this.mkDir(ftpClient, pathSubs, index);
        }
    }

    /**
     * A null or empty local path does nothing.
     */
    public void upload(String localFilePath, String ftpFilePath, String ftpFileName) throws Exception {

        if (localFilePath == null || localFilePath.length() < 1) {
            return;
        }

        if (ftpFileName == null || ftpFileName.length() < 1) {
            ftpFileName = this.getFileName(localFilePath);
        }

        upload(new File(localFilePath), ftpFilePath, ftpFileName);
    }

    public void upload(File file, String ftpFilePath, String ftpFileName) throws Exception {
        // File.length reports zero for a missing file as well as an empty one, so either returns
        // without connecting.
        if (file == null || file.length() < 1) {
            return;
        }

        if (ftpFileName == null || ftpFileName.length() < 1) {
            ftpFileName = this.getFileName(file.getName());
        }

        // The stream is closed in finally even when the transfer throws.
        FileInputStream is = new FileInputStream(file);
        try {
            upload(is, ftpFilePath, ftpFileName);
        } finally {
            is.close();
        }

    }

    public void upload(FileInputStream is, String ftpFilePath, String ftpFileName) throws Exception {
        if (is == null) {
            return;
        }

        //初始化路径
        if (ftpFilePath == null) {
            // A null relative path targets the configured base directory itself.
            ftpFilePath = "";
        } else {
            ftpFilePath = this.swapString(ftpFilePath, "\\", "/");
            if (ftpFilePath.startsWith("/")) {
                // One leading slash is dropped so the join with the base path below does not
                // double it.
                ftpFilePath = ftpFilePath.substring(1, ftpFilePath.length());
            }
        }

        FTPClient ftpClient = null;
        String ftpPath = null;
        StringBuffer exceptionSbf = new StringBuffer();

        try {
            logger.debug("ftp:" + this.ftpServer.getServer_ip() + "--" + this.ftpServer.getPath() + "--" + this.ftpServer.getUsername());
            //1、连接Ftp服务器
            ftpClient = this.openServer();
            logger.info("Begin Transfer Ftp File:[" + ftpFileName + "][" + ftpFilePath + "]");

            //连接Ftp服务器文件相应路径
            ftpPath = this.swapString(this.ftpServer.getPath(), "\\", "/");
            if (!ftpPath.endsWith("/")) {
                ftpPath += "/";
            }
            // With base /data and relative \img\a the target becomes /data/img/a; with base / and
            // relative / it is just /.
            ftpPath = ftpPath + ftpFilePath;
            //路径转换
            this.cdPath(ftpClient, ftpPath);

            //文件上传
            try {
                // Binary mode sends the bytes unchanged, with no line-ending conversion.
                ftpClient.setType(FTPClient.TYPE_BINARY);
                // Zero restart and stream offsets send the whole stream from its start under
                // ftpFileName in the current directory, with no progress listener.
                ftpClient.upload(ftpFileName, is, 0, 0, null);
            } catch (Exception e2) {
                e2.printStackTrace();
                // Transfer errors are recorded instead of thrown so the connection is still closed
                // below.
                exceptionSbf.append(e2).append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Connect, login and directory errors are recorded here.
            exceptionSbf.append(e).append("\n");
        } finally {
            //关闭连接
            if (ftpClient != null) {
                try {
                    // Logout comes before disconnect; an error in either is ignored so it cannot
                    // replace the recorded ones.
                    ftpClient.logout();
                    ftpClient.disconnect(true);
                } catch (Exception e) {
                }

                ftpClient = null;
            }
        }

        //异常处理
        if (exceptionSbf.length() > 0) {
            logger.error(exceptionSbf.toString());
            // Thrown only after the connection is closed, carrying every recorded error in one
            // message.
            throw new Exception(exceptionSbf.toString());
        }
    }

    /**
     * Deletes everything under the base path joined with ftpFilePath, and that directory too when
     * deleteSelf is true; a null or empty path returns before connecting.
     */
    public void deletePath(String ftpFilePath, boolean deleteSelf) {
        //初始化路径
        if (ftpFilePath == null || ftpFilePath.length() < 1) {
            return;
        }

        ftpFilePath = this.swapString(ftpFilePath, "\\", "/");
        if (ftpFilePath.startsWith("/")) {
            ftpFilePath = ftpFilePath.substring(1, ftpFilePath.length());
        }

        logger.info("Begin Delete Ftp Path:[" + ftpFilePath + "]");

        FTPClient ftpClient = null;
        String ftpPath = null;
        try {
            //1、连接Ftp服务器
            ftpClient = this.openServer();

            //2、改变服务器相应路径
            ftpPath = this.swapString(this.ftpServer.getPath(), "\\", "/");
            if (!ftpPath.endsWith("/")) {
                ftpPath += "/";
            }
            ftpPath = ftpPath + ftpFilePath;
            //删除路径
            this.doDeletePath(ftpClient, ftpPath, deleteSelf);
        } catch (Exception e) {
        } finally {
            //关闭连接
            if (ftpClient != null) {
                try {
                    ftpClient.logout();
                    ftpClient.disconnect(true);
                } catch (Exception e) {
                }

                ftpClient = null;
            }
        }
    }

    /**
     * Depth first. Files are deleted by name relative to the working directory, so a directory
     * that cannot be entered throws before anything is listed.
     */
    protected void doDeletePath(FTPClient ftpClient, String ftpFilePath, boolean deleteSelf) throws Exception {
        //路径转换
        ftpClient.changeDirectory(ftpFilePath);

        // Each entry is a name inside ftpFilePath, which is now the working directory.
        FTPFile[] infos = ftpClient.list();
        if (infos != null) {
            for (int i = 0; i < infos.length; i++) {
                if (infos[i] != null) {
                    if (infos[i].getType() == FTPFile.TYPE_DIRECTORY) {
                        // The child path is built from ftpFilePath, so the recursion can enter it
                        // from any working directory.
                        this.doDeletePath(ftpClient, ftpFilePath + "/" + infos[i].getName(), true);
                    } else {
                        // Deleting by bare name works because the working directory is still this
                        // directory.
                        ftpClient.deleteFile(infos[i].getName());
                    }
                }
            }
        }

        if (deleteSelf) {
            try {
                // Moving up leaves the directory before it is removed and gives the caller's loop
                // back its own directory for the remaining bare-name deletes.
                ftpClient.changeDirectoryUp();
            } catch (Exception e) {
            }

            try {
                // Removal errors are ignored.
                ftpClient.deleteDirectory(ftpFilePath);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Deletes one file from the directory formed by the base path and ftpFilePath; errors while
     * connecting, changing directory or deleting end inside this method.
     */
    public void deleteFile(String ftpFilePath, String ftpName) {
        if (ftpFilePath == null || ftpFilePath.length() < 1) {
            ftpFilePath = "";
        } else {
            ftpFilePath = this.swapString(ftpFilePath, "\\", "/");
            if (ftpFilePath.startsWith("/")) {
                ftpFilePath = ftpFilePath.substring(1, ftpFilePath.length());
            }
        }
        if (ftpName == null || ftpName.length() < 1) {
            ftpName = this.getFileName(ftpFilePath);
            // When ftpName is empty the last segment becomes the name and the rest the directory:
            // img/a.png gives directory img and name a.png, while a.png alone gives the base
            // directory.
            int lastSlash = ftpFilePath.lastIndexOf("/");
            ftpFilePath = lastSlash >= 0 ? ftpFilePath.substring(0, lastSlash) : "";
        }

        logger.info("Begin Delete Ftp File:[" + ftpFilePath + "]");

        FTPClient ftpClient = null;
        String ftpPath = null;
        try {
            //1、连接Ftp服务器
            ftpClient = this.openServer();

            //2、改变服务器相应路径
            ftpPath = this.swapString(this.ftpServer.getPath(), "\\", "/");
            if (!ftpPath.endsWith("/")) {
                ftpPath += "/";
            }
            ftpPath = ftpPath + ftpFilePath;
            //路径转换
            this.cdPath(ftpClient, ftpPath);

            try {
                //3、删除文件
                ftpClient.deleteFile(ftpName);
            } catch (Exception e) {
            }
        } catch (Exception e) {
        } finally {
            //关闭连接
            if (ftpClient != null) {
                try {
                    ftpClient.logout();
                    ftpClient.disconnect(true);
                } catch (Exception e) {
                }

                ftpClient = null;
            }
        }
    }

    /**
     * Pairs local paths with target directories by index, and each item goes through its own
     * connection; only the shorter list's length is used.
     */
    public void upload(List<String> localFileList, List<String> targetFileList, List<String> targetFileNameList) throws Exception {
        if (localFileList == null || targetFileList == null) {
            return;
        }

        int size = 0;
        if (localFileList.size() > targetFileList.size()) {
            size = targetFileList.size();
        } else {
            size = localFileList.size();
        }

        //文件上传
        StringBuffer exceptionSbf = new StringBuffer();
        for (int i = 0; i < size; i++) {
            try {
                // When the name list is missing or too short, the name comes from the local path.
                if (targetFileNameList == null || targetFileNameList.size() <= i) {
                    upload(localFileList.get(i), targetFileList.get(i), null);
                } else {
                    upload(localFileList.get(i), targetFileList.get(i), targetFileNameList.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // One failed file does not stop the rest; its error is kept for the combined
                // exception.
                exceptionSbf.append(e).append("\n");
            }
        }

        //异常处理
        if (exceptionSbf.length() > 0) {
            logger.error(exceptionSbf.toString());
            throw new Exception(exceptionSbf.toString());
        }
    }

    /**
     * 字符串替换方法
     */
    protected String swapString(String str, String fromStr, String toStr) {
        if (str == null) {
            return null;
        }

        // The pieces keep empty ends, so delimiters at either end survive the join: \a\ becomes
        // /a/.
        String[] strs = this.split(str, fromStr);
        StringBuffer reStr = new StringBuffer();
        if (strs != null && strs.length > 0) {
            for (int i = 0; i < strs.length; i++) {
                reStr.append(strs[i]);
                if (i < strs.length - 1) {
                    reStr.append(toStr);
                }
            }
        }

        // An empty input yields an empty string because splitToList returns no pieces for it.
        return reStr.toString();
    }

    /**
     * 分割字符串
     *
     * @param source   数据来源
     * @param splitStr 字符串
     * @return 字符串数组
     */
    protected String[] split(String source, String splitStr) {
        ArrayList<String> reArrl = this.splitToList(source, splitStr);

        String[] reStrs = new String[reArrl.size()];
        reArrl.toArray(reStrs);

        return reStrs;
    }

    /**
     * 将字符串分割为字符串组，并组织为 ArrayList
     *
     * @param source 字符串
     * @param point  分割字符串
     * @return 返回字符串数组列表 ArrayList<String>
     */
    protected ArrayList<String> splitToList(String source, String point) {
        if (source == null || source.length() == 0) {
            return new ArrayList<String>();
        }

        ArrayList<String> reArrl = new ArrayList<String>();
        int splitPoint = -1;
        while (true) {
            // Unlike String.split, leading, trailing and adjacent delimiters keep their empty
            // pieces: a//b split on / gives a, an empty string and b.
            splitPoint = source.indexOf(point);
            if (splitPoint < 0) {
                reArrl.add(source);
                break;
            } else {
                reArrl.add(source.substring(0, splitPoint));
                source = source.substring(splitPoint + point.length(), source.length());
            }
        }
        return reArrl;
    }

    /**
     * 提取路径中的文件名
     */
    protected String getFileName(String filePathStr) {
        if (filePathStr == null || filePathStr.length() < 1) {
            return "";
        }

        int point1 = filePathStr.lastIndexOf("/");
        int point2 = filePathStr.lastIndexOf("\\");
        // Whichever separator occurs last wins: a/b\c.txt gives c.txt; with neither, both indexes
        // are -1 and the whole string is returned.
        if (point1 > point2) {
            return filePathStr.substring(point1 + 1, filePathStr.length());
        } else if (point1 < point2) {
            return filePathStr.substring(point2 + 1, filePathStr.length());
        } else {
            return filePathStr;
        }
    }

}
