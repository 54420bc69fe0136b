/*
 * Moves a single file to or from an FTP server and reports each stage to a caller-supplied
 * listener as fixed step text. Each transfer opens its own connection through openConnect, streams
 * the bytes in 8 KB chunks, confirms the transfer with completePendingCommand and closes through
 * closeConnect in a finally block. Both transfer methods share one FTPClient, so an instance must
 * not run two transfers at once.
 */
package com.selvavio.util;

import com.selvavio.base.C;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * FTP上传下载（commons-net FTPClient）。服务器地址与账号取自 C 的设置。
 * 调用方按下面的步骤文字逐字比较，文字不可改动。
 */
public class FTP {

	private static final String FTP_CONNECT_SUCCESS = "ftp连接成功";
	private static final String FTP_CONNECT_FAIL = "ftp连接失败";
	private static final String FTP_DISCONNECT_SUCCESS = "ftp断开连接";
	private static final String FTP_FILE_NOTEXISTS = "ftp上文件不存在";
	private static final String FTP_UPLOAD_LOADING = "ftp文件正在上传";
	private static final String FTP_UPLOAD_SUCCESS = "ftp文件上传成功";
	private static final String FTP_UPLOAD_FAIL = "ftp文件上传失败";
	private static final String FTP_DOWN_LOADING = "ftp文件正在下载";
	private static final String FTP_DOWN_SUCCESS = "ftp文件下载成功";
	private static final String FTP_DOWN_FAIL = "ftp文件下载失败";

	private FTPClient ftpClient;

	public FTP() {
		this.ftpClient = new FTPClient();
	}

	/**
	 * 上传单个文件到远程目录（逐级创建目录）
	 * @param singleFile 本地文件
	 * @param remotePath 远程目录，如 "/qianliyan/12"
	 * @param listener 进度监听：连接、"ftp文件正在上传"（已发送字节数）、"ftp文件上传成功"
	 * @throws IOException 连接或传输出错
	 */
	public void uploadSingleFile(File singleFile, String remotePath, UploadProgressListener listener)
			throws IOException {
		try {
			openConnect();
		} catch (IOException e) {
			// The failure step is reported and the exception rethrown, so the caller learns of the
			// failure both ways.
			listener.onUploadProgress(FTP_CONNECT_FAIL, 0, singleFile);
			throw e;
		}
		listener.onUploadProgress(FTP_CONNECT_SUCCESS, 0, singleFile);
		try {
			// 逐级进入远程目录，不存在则创建
			ftpClient.changeWorkingDirectory("/");
			for (String dir : remotePath.split("/")) {
				// Leading, trailing or doubled slashes give empty segments, which are skipped. For
				// example, "/qianliyan/12" goes into qianliyan, then into 12.
				if (dir.length() == 0) continue;
				if (!ftpClient.changeWorkingDirectory(dir)) {
					ftpClient.makeDirectory(dir);
					if (!ftpClient.changeWorkingDirectory(dir)) {
						throw new IOException("cannot create " + remotePath + ": " + ftpClient.getReplyString());
					}
				}
			}
			boolean result = false;
			// Returns null when the server refuses the store, which skips the copy and reports an
			// upload failure.
			OutputStream out = ftpClient.storeFileStream(singleFile.getName());
			if (out != null) {
				InputStream in = new BufferedInputStream(new FileInputStream(singleFile));
				try {
					long total = singleFile.length();
					long sent = 0;
					int lastPercent = -1;
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						sent += n;
						// 百分比变化时才报告进度
						int percent = total > 0 ? (int) (sent * 100 / total) : 100;
						if (percent != lastPercent) {
							lastPercent = percent;
							listener.onUploadProgress(FTP_UPLOAD_LOADING, sent, singleFile);
						}
					}
				} finally {
					in.close();
					out.close();
				}
				// Reads the server's final reply after a stream transfer; the client cannot issue
				// its next command until this is done.
				result = ftpClient.completePendingCommand();
			}
			if (result) {
				listener.onUploadProgress(FTP_UPLOAD_SUCCESS, 0, singleFile);
			} else {
				listener.onUploadProgress(FTP_UPLOAD_FAIL, 0, singleFile);
			}
		} finally {
			closeConnect();
			// Reported on every path that got past connecting, including a failed upload and a
			// thrown exception.
			listener.onUploadProgress(FTP_DISCONNECT_SUCCESS, 0, singleFile);
		}
	}

	/**
	 * 下载单个文件到本地目录（不存在则创建）
	 * @param serverPath 远程文件路径，如 "/qianliyan/12/12_1.mp4"
	 * @param localPath 本地目录
	 * @param fileName 本地文件名
	 * @param listener 进度监听："ftp文件正在下载"（百分比）、"ftp文件下载成功"
	 * @throws Exception 连接失败、远程文件不存在或下载失败
	 */
	public void downloadSingleFile(String serverPath, String localPath, String fileName,
			DownLoadProgressListener listener) throws Exception {
		// The local directory is created before connecting, so it stays even if the connection
		// fails.
		File localDir = new File(localPath);
		if (!localDir.exists()) {
			localDir.mkdirs();
		}
		File localFile = new File(localDir, fileName);
		try {
			openConnect();
		} catch (IOException e) {
			listener.onDownLoadProgress(FTP_CONNECT_FAIL, 0, localFile);
			throw e;
		}
		listener.onDownLoadProgress(FTP_CONNECT_SUCCESS, 0, localFile);
		boolean result = false;
		try {
			FTPFile[] files = ftpClient.listFiles(serverPath);
			// An empty listing, or a directory at serverPath, counts as a missing file.
			if (files == null || files.length == 0 || !files[0].isFile()) {
				listener.onDownLoadProgress(FTP_FILE_NOTEXISTS, 0, localFile);
				throw new IOException(FTP_FILE_NOTEXISTS + ": " + serverPath);
			}
			// The size from the listing drives the percentage; a size of 0 makes every report 100.
			long total = files[0].getSize();
			InputStream in = ftpClient.retrieveFileStream(serverPath);
			if (in == null) {
				throw new IOException(FTP_DOWN_FAIL + ": " + ftpClient.getReplyString());
			}
			OutputStream out = new FileOutputStream(localFile);
			try {
				long received = 0;
				long lastPercent = -1;
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					received += n;
					// For a 1 000 000-byte file, the first 8192 bytes give 0 percent, which is
					// reported because lastPercent starts at -1; at 16384 bytes the value reaches
					// 1.
					long percent = total > 0 ? received * 100 / total : 100;
					if (percent != lastPercent) {
						lastPercent = percent;
						listener.onDownLoadProgress(FTP_DOWN_LOADING, percent, localFile);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// Reads the final transfer reply; false means the server did not confirm that the
			// transfer completed.
			result = ftpClient.completePendingCommand();
			if (!result) {
				throw new IOException(FTP_DOWN_FAIL + ": " + ftpClient.getReplyString());
			}
		} finally {
			// 失败时不留下残缺文件，免得被当作已下载
			if (!result) {
				localFile.delete();
			}
			closeConnect();
		}
		// Reached only when no exception escaped, and only after the connection has been closed.
		listener.onDownLoadProgress(FTP_DOWN_SUCCESS, 0, localFile);
	}

	/**
	 * 连接并登录FTP服务器（被动模式，二进制传输）
	 */
	private void openConnect() throws IOException {
		// Must be set before connect to apply to the control channel, so that non-ASCII paths are
		// sent as UTF-8.
		ftpClient.setControlEncoding("UTF-8");
		ftpClient.setConnectTimeout(15000);
		ftpClient.connect(C.FTP_HOST, C.FTP_PORT);
		int reply = ftpClient.getReplyCode();
		if (!FTPReply.isPositiveCompletion(reply)) {
			ftpClient.disconnect();
			throw new IOException("connect fail: " + reply);
		}
		if (!ftpClient.login(C.FTP_USER, C.FTP_PASSWORD)) {
			ftpClient.disconnect();
			throw new IOException("login fail: " + ftpClient.getReplyString());
		}
		// Passive mode and binary type are set after login for each connection; binary type keeps
		// the bytes unaltered, with none of ASCII mode's line-ending conversion.
		ftpClient.enterLocalPassiveMode();
		ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
	}

	/**
	 * 退出并断开连接
	 */
	private void closeConnect() {
		try {
			// Logout is attempted only on a live connection. If it fails, a bare disconnect still
			// closes the socket, and any error from that disconnect is dropped.
			if (ftpClient.isConnected()) {
				ftpClient.logout();
				ftpClient.disconnect();
			}
		} catch (IOException e) {
			try {
				ftpClient.disconnect();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * 上传进度监听
	 */
	public interface UploadProgressListener {
		void onUploadProgress(String currentStep, long uploadSize, File file);
	}

	/**
	 * 下载进度监听
	 */
	public interface DownLoadProgressListener {
		void onDownLoadProgress(String currentStep, long downProcess, File file);
	}
}
