package com.zalvadex.magicstick.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件拷贝工具类
 * 
 */
public class FileCopyUtils {
	/**
	 * 拷贝文件
	 * @param srcFilePath 源文件路径
	 * @param destFilePath 目的文件路径
	 * @param forceCover 是否强制覆盖文件
	 * @return true拷贝成功，false拷贝失败
	 */
	public static boolean copyFile(String srcFilePath, String destFilePath, boolean forceCover) {
		// Returns false when the source is missing or not a file, when the destination exists and
		// forceCover is false, when parent folders cannot be created, or on any IO error.
		// Only the first two cases set message.
		boolean b = false;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		File srcFile = new File(srcFilePath);
		if (!srcFile.exists()) {
			FileCopyUtils.message = "源文件：" + srcFilePath + "不存在！";
		} else if (!srcFile.isFile()) {
			FileCopyUtils.message = "复制文件失败，源文件：" + srcFilePath + "不是一个文件！";
		} else {
			File destFile = new File(destFilePath);
			if (destFile.exists()) {
				if (forceCover) {
					new File(destFilePath).delete();
				} else {
					return b;
				}
			} else {
				// Parent folders are created only when the destination does not exist yet.
				if (!destFile.getParentFile().exists()) {
					if (!destFile.getParentFile().mkdirs()) {
						return b;
					}
				}
			}
			try {
				fis = new FileInputStream(srcFile);
				fos = new FileOutputStream(destFile);
				byte[] temp = new byte[1024 * 8];
				int i;
				while ((i = fis.read(temp)) != -1) {
					fos.write(temp, 0, i);
				}

				b = true;
			} catch (FileNotFoundException e) {

			} catch (IOException e) {

			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return b;
	}

	private static String message = "";
}
