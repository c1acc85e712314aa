/*
 * Packages an export into a zip file. createZipWithMessageAttachments writes the report text as
 * messages.txt, writes each part of every selected MMessage to a file, and skips parts whose write
 * returns null. createZipFromFiles then copies each file into the archive, a temp file obtained
 * from SDCard, deleting each source once it has been copied. Exceptions propagate to the caller
 * after the finally block closes any open streams.
 */
package com.quavitec.exportmessages.common;

import android.app.Activity;

import com.quavitec.exportmessages.model.MMessage;
import com.quavitec.exportmessages.model.MPart;
import com.quavitec.exportmessages.model.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CreateZipArchive
{
	private static final String REPORT_TEXT_FILENAME = "messages.txt";

	public static File createZipWithMessageAttachments(
			Activity activity,
			String reportText,
			List<Message> selectedMessages,
			String filename) throws Exception
	{
		List<File> filesToArchive = new ArrayList<>();

		// Add the report text
		File reportFile = SDCard.getInstance().writeTextToFile(activity, reportText, REPORT_TEXT_FILENAME);
		filesToArchive.add(reportFile);

		// Add each attachment that we can find.
		for (Message selectedMessage : selectedMessages)
		{
			if (selectedMessage instanceof MMessage)
			{
				MMessage mMessage = (MMessage) selectedMessage;
				for (MPart part : mMessage.getParts())
				{
					File partFile = SDCard.getInstance().writePartToFile(activity, part);
					if (partFile != null)
						filesToArchive.add(partFile);
				}
			}
		}

		return createZipFromFiles(activity, filesToArchive, filename);
	}

	public static File createZipFromFiles(
			Activity activity,
			List<File> filesToArchive,
			String filename) throws Exception
	{
		FileOutputStream fos = null;
		ZipOutputStream zos = null;
		FileInputStream fis = null;

		try {
			byte[] buffer = new byte[1024];
			File zipFile = SDCard.getInstance().createTempFile(activity, "application/zip", filename);

			fos = new FileOutputStream(zipFile);
			zos = new ZipOutputStream(fos);

			for (int idx = 0; idx < filesToArchive.size(); ++idx)
			{
				fis = new FileInputStream(filesToArchive.get(idx));
				// Entries are named by file name only, so two source files with the same name make
				// putNextEntry throw a ZipException for a duplicate entry.
				zos.putNextEntry(new ZipEntry(filesToArchive.get(idx).getName()));

				int length;
				// Copies in 1024-byte chunks until read returns -1; for example, a 2500-byte file
				// is written as 1024, 1024 and 452 bytes.
				while ((length = fis.read(buffer)) > 0)
					zos.write(buffer, 0, length);

				zos.closeEntry();
				// The source is deleted only after its entry is complete, so a failure partway
				// through leaves the remaining sources on disk.
				fis.close();

				// We are done with this file, so delete it
				filesToArchive.get(idx).delete();
			}

			zos.close();
			fos.close();

			return zipFile;
		}
		finally
		{
			// On the normal path the streams are already closed, and closing them again has no
			// effect; on failure this releases whatever was left open.
			if (fis != null)
			{
				try {
					fis.close();
				} catch (IOException e) {/*IGNORE*/}
			}
			if (zos != null)
			{
				try {
					zos.close();
				} catch (IOException e) {/*IGNORE*/}
			}
			if (fos != null)
			{
				try {
					fos.close();
				} catch (IOException e) {/*IGNORE*/}
			}
		}
	}
}
