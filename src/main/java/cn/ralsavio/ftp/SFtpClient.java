/*
 * Connects to an SFTP server described by an FtpServer and uploads, downloads, lists and deletes
 * files and directories through JSch. openServer builds a fresh session and channel on each call
 * and stores the session in sshSession. download, delete and listFiles use a channel the caller
 * passes in and leave it open. The upload, deletePath and deleteFile methods each open their own
 * connection, resolve paths under ftpServer.getPath() and close the connection in a finally block.
 * Paths are normalized by swapString, which is built on split and splitToList.
 */
package cn.ralsavio.ftp;

import cn.ralsavio.ftp.model.FtpServer;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.puff.log.Log;
import com.puff.log.LogFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 *	SFTP工具类
 */
public class SFtpClient {

	/**
	 * One logger shared by every instance.
	 */
	public static final Log logger = LogFactory.get();

    private  FtpServer ftpServer =null;
	
	 /**
	  * Overwritten by each openServer call, so it holds only the most recent session; closing is
	  * done through the channel's getSession() instead.
	  */
	 Session sshSession ;

    public SFtpClient(FtpServer ftpServer) {
		this.ftpServer = ftpServer;
	}

    /**
     *	打开FTP服务器连接
     * 
     * @return
     */
    public  ChannelSftp openServer(){
		// Stays null if any step below throws, so callers get null rather than an exception;
		// upload's finally block checks for this before closing.
		ChannelSftp sftp =null;
		try {
			JSch jsch = new JSch();
            // Because StrictHostKeyChecking is set to yes below, connect fails unless the server's
            // key is already listed in this known_hosts file.
            jsch.setKnownHosts(System.getProperty("user.home") + File.separator + ".ssh" + File.separator + "known_hosts");
            sshSession = jsch.getSession(ftpServer.getUsername(), ftpServer.getServer_ip(), ftpServer.getPort());
            System.out.println("Session created.");
            sshSession.setPassword(ftpServer.getPasswd());
            Properties sshConfig = new Properties();
            sshConfig.put("StrictHostKeyChecking", "yes");
            sshSession.setConfig(sshConfig);
            sshSession.connect();
            System.out.println("Session connected.");
            System.out.println("Opening Channel.");
            // The channel is opened with type "sftp", so the cast to ChannelSftp two lines down
            // holds.
            Channel channel = sshSession.openChannel("sftp");
            channel.connect();
            sftp = (ChannelSftp) channel;
            System.out.println("Connected to " + ftpServer.getServer_ip() + ".");
		} catch (Exception e){
			// The failure is only logged and printed, and the method returns null.
			logger.error("connect to sftp error>>>>", e);
			e.printStackTrace();
		}
		return sftp;
	}
	
    /**
     * 下载文件
     * 
     * @param directory
     *            下载目录
     * @param downloadFile
     *            下载的文件
     * @param saveFile
     *            存在本地的路径
     * @param sftp
     */
    public void download(String directory, String downloadFile, String saveFile, ChannelSftp sftp) {
        try {
            // Changes the channel's working directory, so downloadFile is resolved relative to it;
            // the change stays on the channel after the call.
            sftp.cd(directory);
            File file = new File(saveFile);
            // The local file is created or truncated before the transfer starts, so a failed get
            // leaves an empty or partial file behind.
            FileOutputStream os = new FileOutputStream(file);
            try {
                sftp.get(downloadFile, os);
            } finally {
                os.close();
            }
        } catch (Exception e) {
            // Errors are only printed and never rethrown, so callers cannot tell whether the
            // download succeeded.
            e.printStackTrace();
        }
    }

    /**
     * 删除文件
     * 
     * @param directory
     *            要删除文件所在目录
     * @param deleteFile
     *            要删除的文件
     * @param sftp
     */
    public void delete(String directory, String deleteFile, ChannelSftp sftp) {
        try {
            // deleteFile is resolved relative to directory, and the channel stays in that
            // directory afterwards.
            sftp.cd(directory);
            sftp.rm(deleteFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 列出目录下的文件
     * 
     * @param directory
     *            要列出的目录
     * @param sftp
     * @return
     * @throws SftpException
     */
    @SuppressWarnings("unchecked")
    public Vector listFiles(String directory, ChannelSftp sftp) throws SftpException {
        // With JSch this returns ChannelSftp.LsEntry objects, including "." and "..", which
        // doDeletePath skips.
        return sftp.ls(directory);
    }
	
    /**
     *	切换目录
     * 
     * @param sftpClient
     * @param path
     * @throws Exception
     */
	public void cdPath(ChannelSftp sftpClient, String path) throws Exception {

		//处理路径分隔符
		path = swapString(path, "\\", "/");
		//处理路径分隔符
		path = swapString(path, "///", "/");
		// Runs after the "///" pass: "a////b" first becomes "a//b", then "a/b".
		path = swapString(path, "//", "/");
		logger.info(new StringBuilder("Begin CD Path:[").append(path).append("]").toString());
		
		//处理路径切换新建
		try {
			// An empty path leaves the channel's working directory unchanged.
			if (path.length() > 0) {
				//每次切换先更新成根目录
				try {
					// Starting from root makes a relative path resolve from "/"; a failure here is
					// ignored, and the cd to path below still decides success.
					sftpClient.cd("/");
				} catch (Exception e) {}
				//切换目录	
				sftpClient.cd(path);
			}
		} catch (Exception e) {
			//如果没有会抛出异常，新建目录 后，再次切换
			//每次切换先更新成根目录
			try {
				// A failed cd(path) is taken to mean the directory is missing, so mkDir walks the
				// path from root and creates each missing segment.
				sftpClient.cd("/");
			} catch (Exception e1) {}
			//新建目录并切换
			mkDir(sftpClient, path.split("/"), 0);
		}

	}

	/**
	 * 新建目录 并切换到该目录
	 * @param sftpClient
	 * @param pathSubs
	 * @param index
	 */
	protected void mkDir(ChannelSftp sftpClient, String[] pathSubs, int index) throws Exception {
		
		//切换
		if (pathSubs[index] != null && pathSubs[index].length() > 0) {
			//切换目录	
			try {
				// Enters the segment if it exists; otherwise the catch creates it and enters it,
				// and a failure there propagates to the caller. Empty segments, such as the
				// leading one that "/a/b".split("/") produces, are skipped.
				sftpClient.cd(pathSubs[index]);
			} catch (Exception e) {
				//新建目录并切换
				sftpClient.mkdir(pathSubs[index]);
				sftpClient.cd(pathSubs[index]);
			}
		}
		index ++;
		
		// Recurses once per segment, so the channel ends up in the deepest directory of the path.
		if (index < pathSubs.length) {
			mkDir(sftpClient, pathSubs, index);
		}

	}

    /**
     * 上传本地文件到FTP服务器
     * 
     * @param localFilePath
     *            本地文件路径
     * @param ftpFilePath
     *            将要上传的FTP路径（FTP根路径以后的路径）
     * @param ftpFileName
     *            上传到FTP的文件名，如果为空则取本地文件名
     * @throws Exception
     */
	public void upload( String localFilePath,
			String ftpFilePath, String ftpFileName) throws Exception {
		// A null or empty local path returns silently without uploading.
		if(localFilePath==null || localFilePath.length()<1) return;
		// The remote name defaults to the last path segment, so "C:\\data\\a.txt" gives "a.txt".
		if(ftpFileName==null || ftpFileName.length()<1) ftpFileName = getFileName(localFilePath);
		
		//上传文件
		upload(new File(localFilePath), ftpFilePath,ftpFileName);
	}

    /**
     * 上传本地文件到FTP服务器
     * 
     * @param localFile
     *            本地文件对象
     * @param ftpFilePath
     *            将要上传的FTP路径（FTP根路径以后的路径）
     * @param ftpFileName
     *            上传到FTP的文件名，如果为空则取本地文件名
     * @throws Exception
     */
	public void upload( File localFile,
			String ftpFilePath, String ftpFileName) throws Exception {
		// File.length() is 0 for an empty or missing file, so such files are skipped silently.
		if(localFile==null || localFile.length()<1) return;
		if(ftpFileName==null || ftpFileName.length()<1) ftpFileName = getFileName( localFile.getName() );
		//上传文件
		FileInputStream is = new FileInputStream(localFile);
		try {
			upload( is, ftpFilePath,ftpFileName);
		} finally {
			// The stream overload never closes the stream it is given, so it is closed here.
			is.close();
		}
		
	}

    /**
     * 上传本地文件流到FTP服务器
     * 
     * @param is
     *            文件流
     * @param ftpFilePath
     *            将要上传的FTP路径（FTP根路径以后的路径）
     * @param ftpFileName
     *            上传到FTP的文件名
     * @throws Exception
     */
	public void upload(
			FileInputStream is, String ftpFilePath, String ftpFileName)
			throws Exception {
		// Opens its own connection and closes it before returning, even on failure.
		if(is==null) return;
		
		//处理目录路径
		if(ftpFilePath==null) ftpFilePath="";
		else{
			//处理路径分隔符
			ftpFilePath = swapString(ftpFilePath, "\\", "/");
			//处理起始分隔符
			if(ftpFilePath.startsWith("/")) ftpFilePath = ftpFilePath.substring(1, ftpFilePath.length());
		}

		//打开连接
		ChannelSftp sftpClient = null;
		String ftpPath=null;
		
		// Errors from connecting, from changing directory and from put are collected here so the
		// connection can be closed before one exception is thrown.
		StringBuffer exceptionSbf = new StringBuffer();
		try {
			logger.debug(new StringBuilder("ftp:").append(ftpServer.getServer_ip()).append("--")
				.append(ftpServer.getPath()).append("--").append(ftpServer.getUsername()).append("--")
				.append("******").toString());
			sftpClient = openServer();
			logger.info(new StringBuilder("Begin Transfer Ftp File:[").append(ftpFileName).append("][").append(ftpFilePath).append("]").toString());
			//处理目录路径
			ftpPath = swapString(ftpServer.getPath(), "\\", "/");
			//处理结尾分隔符
			if(!ftpPath.endsWith("/")) ftpPath += "/";
			
			// For example, root "/home/u" and path "in/x" give "/home/u/in/x"; cdPath creates any
			// directory that is missing.
			ftpPath = ftpPath + ftpFilePath;
			//切换路径
			cdPath(sftpClient, ftpPath);
			//上传文件
			try{
				// Errors from put also reach exceptionSbf and are rethrown after the connection is
				// closed.
				sftpClient.put(is, ftpFileName);
			}catch(Exception e){
				e.printStackTrace();
				exceptionSbf.append(e).append("\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
			exceptionSbf.append(e).append("\n");
		} finally {
			
		    // The session is disconnected before quit. If either throws, the inner finally still
		    // disconnects the channel.
		    if(sftpClient!=null){
		    	try{
					sftpClient.getSession().disconnect();
					sftpClient.quit();
				}catch(Exception e){
					//关闭会话失败时仍断开通道
				}finally{
					try{
						sftpClient.disconnect();
					}catch(Exception e2){
						logger.error(e2);
						e2.printStackTrace();
					}
				}
	    		sftpClient = null;
		    }
			
		}
		
		if ( exceptionSbf.length() >0 ) {
			logger.error(exceptionSbf.toString());
			// The message joins every collected error, one per line.
			throw new Exception(exceptionSbf.toString());
		}
		
	}

	/**
     * 删除FTP服务器中指定目录下的文件夹
     * 
     * @param ftpFilePath
     *            FTP文件名，包括ftp根路径以后的路径，请不要包含FTP根路径
     */
	public void deletePath(String ftpFilePath) {
		// Without this guard, an empty argument would resolve to the server root itself.
		if(ftpFilePath==null || ftpFilePath.length()<1) return ;
		//处理目录路径
		ftpFilePath = swapString(ftpFilePath, "\\", "/");
		if(ftpFilePath.startsWith("/")) ftpFilePath = ftpFilePath.substring(1, ftpFilePath.length());
		
		logger.info(new StringBuilder("Begin Delete Ftp Path:[").append(ftpFilePath).append("]").toString());
		//打开连接
		ChannelSftp sftpClient = null;
		String ftpPath=null;
		
		try {
			sftpClient = openServer();
			//处理目录路径
			ftpPath = swapString(ftpServer.getPath(), "\\", "/");
			//处理结尾分隔符
			if(!ftpPath.endsWith("/")) ftpPath += "/";
			
			ftpPath = ftpPath + ftpFilePath;
			//删除目录
			doDeletePath(sftpClient, ftpPath);
			
		} catch (Exception e) {
			// Failures are swallowed, so the caller gets no signal that nothing was deleted.
			return;
		} finally {
		    exit(sftpClient);
		}
		
	}
	
    /**
     * 递归删除FTP服务器中指定目录下的文件夹
     * 
     * @param ftpPath
     *            FTP文件名，包括ftp根路径以后的路径
     * @throws Exception
     */
	protected boolean doDeletePath(ChannelSftp sftpClient, String ftpPath) throws Exception {
		try{
			// The cd is needed because rm and rmdir below use bare file names relative to the
			// working directory.
			sftpClient.cd(ftpPath);
			//处理子目录
			Vector<ChannelSftp.LsEntry> infos = sftpClient.ls(ftpPath);
			if(infos!=null){
				for(int i=0;i<infos.size();i++){
					ChannelSftp.LsEntry f = infos.get(i);
					// Skipping "." and ".." keeps the recursion from walking back into the same
					// directory or its parent.
					if(f != null && !".".equals(f.getFilename()) && !"..".equals(f.getFilename())){
						SftpATTRS attr = f.getAttrs();
						if(attr.isDir()) {//递归删除目录
							if(doDeletePath(sftpClient, ftpPath + "/" + f.getFilename())){
								// The recursive call left the channel inside the child directory,
								// so it moves back before removing that child.
								sftpClient.cd(ftpPath);
								sftpClient.rmdir(f.getFilename());
							}
						}
						else sftpClient.rm(f.getFilename());//删除文件
					}
				}
				// Every normal exit returns true, so the check at the recursive call passes
				// whenever no exception was thrown.
				return true;
			}
			
		}catch(Exception e){
			e.printStackTrace();
			// The first failure stops the whole walk, which can leave the tree partly deleted.
			throw e;
		}
		return true;
	}

    /**
     * 删除FTP服务器中文件
     * 
     * @param ftpFilePath
     *            FTP文件名，包括ftp根路径以后的路径，请不要包含FTP根路径
     * @param ftpName
     *            FTP文件名，如果为空则ftpFilePath参数，最后一个“/”后面的文字为FTP文件名
     */
	public void deleteFile(String ftpFilePath, String ftpName) {
		if(ftpFilePath==null || ftpFilePath.length()<1){
			ftpFilePath = "";
		}else{
			//处理目录路径
			ftpFilePath = swapString(ftpFilePath, "\\", "/");
			if(ftpFilePath.startsWith("/")) ftpFilePath = ftpFilePath.substring(1, ftpFilePath.length());
		}
		if(ftpName==null || ftpName.length()<1) {
			// With no name given, "dir/sub/a.txt" is split into the name "a.txt" and the directory
			// "dir/sub"; "a.txt" alone gives an empty directory.
			ftpName = getFileName(ftpFilePath);
			int lastSlash = ftpFilePath.lastIndexOf("/");
			ftpFilePath = lastSlash >= 0 ? ftpFilePath.substring(0, lastSlash) : "";
		}
		
		logger.info(new StringBuilder("Begin Delete Ftp File:[").append(ftpFilePath).append("]").toString());
		//打开连接
		ChannelSftp sftpClient = null;
		String ftpPath=null;
		
		try {
			sftpClient = openServer();
			//处理目录路径
			ftpPath = swapString(ftpServer.getPath(), "\\", "/");
			//处理结尾分隔符
			if(!ftpPath.endsWith("/")) ftpPath += "/";
		
			ftpPath = ftpPath + ftpFilePath;
			
			//切换路径
			cdPath(sftpClient, ftpPath);
			//删除文件
			try{
				// A failed rm, for example on a missing file, is ignored.
				sftpClient.rm(ftpName);
			}catch(Exception e1){}
			
		} catch (Exception e) {
			// Connection and path errors are swallowed silently.
			return;
		} finally {
		    exit(sftpClient);
		}
		
	}
	
    /**
     * 上传本地文件列表到FTP服务器
     * 
     * @param localFileList
     *            本地文件路径列表
     * @param ftpFilePathList
     *            将要上传的FTP路径列表
     * @param ftpFileNameList
     *            上传到FTP的文件名列表，列表里面的参数可以为空或空字符串，规则如：
     *            “uploadFile”文件则上传路径为保存于ftp的路径为“/uploadPath/uploadFile”
     *            <br />
     *            如果ftpFileNameList不为null则其size相当于localFileList和ftpFileList，
     *            如果不为空或不为空字符串则上传文件名为其size相对应的文件名，
     *            规则如：“uploadFile.zip”文件则上传路径为保存于ftp的路径为“/uploadPath/uploadFile.zip”
     * @throws Exception
     */
	public void upload(
			List<String> localFileList, List<String> ftpFilePathList, List<String> ftpFileNameList)
			throws Exception {
		if(localFileList==null || ftpFilePathList==null) return;
		
		//处理传递列表
		int size;
		// Uses the smaller of the two list sizes; extra entries in the longer list are ignored.
		if (localFileList.size() > ftpFilePathList.size()) {
			size = ftpFilePathList.size();
		} else {
			size = localFileList.size();
		}
		StringBuffer exceptionSbf = new StringBuffer();

		//传送文件
		for (int i = 0; i < size; i++) {
			// Each file is uploaded over its own connection, and one failure does not stop the
			// remaining files.
			try {
				// A name list that is shorter than the other lists leaves the later files with
				// null names, so they keep their local names.
				if(ftpFileNameList!=null && ftpFileNameList.size()>i){
					upload(localFileList.get(i), ftpFilePathList.get(i), ftpFileNameList.get(i));
				}else upload(localFileList.get(i), ftpFilePathList.get(i), null);
			} catch ( Exception e) {
				e.printStackTrace();
				exceptionSbf.append(e).append("\n");
			}
		}
		
		if ( exceptionSbf.length() > 0) {
			logger.error(exceptionSbf.toString());
			// Thrown only after every file has been tried, listing all of the failures.
			throw new Exception(exceptionSbf.toString());
		}		
		
	}
	
	/**
	 * 替换字符串
	 * @param str 将要替换的字符串
	 * @param fromStr 替换的字符串中将要被替换的部分
	 * @param toStr 用来替换模板字符串的子字符串
	 * @return
	 */
	protected String swapString(String str, String fromStr, String toStr) {
		// null passes through, while an empty string becomes "" because splitToList returns an
		// empty list.
		if(str==null) return null;
		
		// For example, "a\\b" splits into ["a","b"] and is rejoined as "a/b". A trailing separator
		// survives as an empty last piece, so "a/" stays "a/".
		String[] strs = split(str, fromStr);
		
		StringBuffer reStr = new StringBuffer();
		if (strs != null && strs.length > 0) {
			for ( int i = 0; i < strs.length; i ++ ) {
				reStr.append(strs[ i ]);
				if ( i < (strs.length - 1) ) {
					reStr.append(toStr);
				}
			}
		}
		
		return reStr.toString();
	}

	/**
	 * 分割字符串
	 * 
	 * @param source 源字符串
	 * @param splitStr 分割字符串
	 * @return
	 */
	protected String[] split(String source, String splitStr) {

		// Copies the list into an array of exactly the same size.
		ArrayList<String> reArrl = splitToList(source, splitStr);
		String[] reStrs = new String[ reArrl.size() ];
		reArrl.toArray(reStrs);

		return reStrs;
	}

	/**
	 * 分割字符串为列表
	 * 
	 * @param source 源字符串
	 * @param point 分割字符串
	 * @return
	 */
	protected ArrayList<String> splitToList(String source, String point) {
		//初始化链表
		if (source == null || source.length() == 0) {
			return new ArrayList<String>();
		}
		ArrayList<String> reArrl = new ArrayList<String>();
		//处理链表
		do {
			// point must be non-empty: for "" indexOf returns 0 and source never shrinks, so the
			// loop never ends.
			int splitPoint = source.indexOf(point);
			//字符串已经没有分割字符串
			if (splitPoint < 0) {
				//取最后字符串
				reArrl.add(source);
				//处理完成
				break;
			}
			reArrl.add(source.substring(0, splitPoint));

			// When source ends with point, source becomes "", and the next pass adds an empty last
			// element.
			source = source.substring(splitPoint + point.length(), source.length());

		} while (true);

		return reArrl;
	}

    /**
     * 取得字符串中的文件名
     * 
     * @param filePathStr
     * @return
     */
	protected String getFileName( String filePathStr) {
		if(filePathStr==null || filePathStr.length()<1) return "";
		int point1 = filePathStr.lastIndexOf("/");
		int point2 = filePathStr.lastIndexOf("\\");
		//取最后一个分隔符之后的部分
		if ( point1 > point2 ) {
			return filePathStr.substring( point1 + 1, filePathStr.length());
		} else if (point1 < point2 ) {
			return filePathStr.substring( point2 + 1, filePathStr.length());
		} 
		//找不到分隔符
		return filePathStr;
	}
	
	/**
	 * 关闭客户端链接
	 * @param sftpClient
	 */
	private void exit(ChannelSftp sftpClient) {
	    // Uses the same closing order as upload's finally block and never throws.
	    if(sftpClient!=null){
	    	try{
				sftpClient.getSession().disconnect();
				sftpClient.quit();
			}catch(Exception e){
				//关闭会话失败时仍断开通道
			}finally{
				try{
					sftpClient.disconnect();
				}catch(Exception e2){
					logger.error(e2);
					e2.printStackTrace();
				}
			}
    		sftpClient = null;
	    }
	}

}
