package com.dradalor.lutronhome.common;

import android.app.Activity;

import com.dradalor.lutronhome.manager.RemoteAccessManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.ProcessorSystem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * This class zips all logs and the XML files for use with support issues.
 */
public class SupportFileCreator {
	private static final int BUFFER_SIZE = 2048;
	private static final String SYSTEM_DATA_FILE_NAME = "SystemData.txt";
	private static final String SUPPORT_FILE_NAME = "/LHCSupportFile.lhc";  
	
	private Activity mActivity;
	
	/**
	 * Constructor sets up the activity
	 * 
	 * @param activity - used to access files and storage
	 */
	public SupportFileCreator(Activity activity) {
		mActivity = activity;
	}
	
	/**
	 * This method will 
	 *  1. stop all the loggers
	 *  2. write the saved system data to the sdcard
	 *  3. zip the logs, the system data and the xml files of all non-demo systems
	 *  4. delete the system data written to the sdcard
	 *  5. restart all the loggers
	 * 
	 * @return the support file that was created, or null on an I/O error.
	 */
	public File createSupportFile() {
		File supportFile = null;
		ZipOutputStream out = null;
		
		// The loggers stop before their files are read into the zip. The finally block restarts
		// them even when zipping fails.
		stopAllLogging();
		
		try {
			File sdcard = GeneralHelper.getExternalStorageLocation();
			File logWriteLocation = null;
			// If external storage is missing, no zip is written. A non-null File is still returned
			// from this name, so null alone does not mean that no file was created.
			String supportFileName = "";
			
			// Write out a zip file to the sd card.
			if(sdcard != null && sdcard.exists()) {
				logWriteLocation = new File(sdcard.getAbsolutePath() + "/lutronlogs/");
				
				supportFileName = sdcard.getAbsolutePath() + SUPPORT_FILE_NAME;
				FileOutputStream dest = new FileOutputStream(supportFileName);
				out = new ZipOutputStream(new BufferedOutputStream(dest));
				out.setMethod(ZipOutputStream.DEFLATED); // Use compression
				// This must run before the directory is listed, so that SystemData.txt is picked
				// up by the log loop below.
				writeSystemDataToSDCard();
				
				// list() gives null when the log directory does not exist. In that case no logs
				// are added.
				String[] fileList = logWriteLocation.list();
				if(fileList != null) {
					for (String name : fileList) {
						writeFileToZip(new FileInputStream(logWriteLocation.getAbsolutePath() + "/" + name), name, out);
					}
				}
				
				// Add all of the XML files
				for(ProcessorSystem system : SystemManager.getInstance().getSystems()) {
					// Demo systems are left out of the zip.
					if (!SystemManager.getInstance().isDemoSystem(system)) {
						writeFileToZip(getXMLFile(system), system.getFileName(), out);

						// Append a prefix to any backup rescue files (bad XML) to distinguish them
						FileInputStream junkXmlStream = getJunkXmlFile(system);
						if (junkXmlStream != null) {
							// The "bad" prefix matches the on-disk name that getJunkXmlFile looks
							// for.
							writeFileToZip(junkXmlStream, "bad" + system.getFileName(), out);
						}
					}
				}
				
				// Closing writes the zip's central directory. The system data file is deleted only
				// after this, so that it is inside the archive.
				out.close();
				
				getSystemDataFile().delete();
			}
			supportFile = new File(supportFileName);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// A failure part way leaves the zip open: closing it releases the file.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			restartAllLogging();
		}
		
		return supportFile;
	}
	
	private void writeSystemDataToSDCard() {
		FileOutputStream fileOutput = null;
		try {
			fileOutput = new FileOutputStream(getSystemDataFile(), false);
			// The false flag truncates any earlier copy. getBytes() uses the platform default
			// charset.
			fileOutput.write(SystemManager.getInstance().getRawSavedSystemData().getBytes());
			fileOutput.close();
		} catch (IOException e) {
			e.printStackTrace();
			if (fileOutput != null) {
				try {
					fileOutput.close();
				} catch (IOException x) {
					x.printStackTrace();
				}
			}
		}
	}
	
	private File getSystemDataFile() {
		// This is the same lutronlogs directory that createSupportFile lists, which is how this
		// file ends up in the zip.
		return new File(GeneralHelper.getExternalStorageLocation().getAbsolutePath() + "/lutronlogs/", SYSTEM_DATA_FILE_NAME);
	}
	
	/**
	 * A null stream is skipped without adding an entry. This closes the stream it is given. An
	 * IOException is only logged, and the zip may then hold a partial entry.
	 */
	private void writeFileToZip(FileInputStream streamOfFileToZip, String fileNameInZipFile, ZipOutputStream outputZipFile) {
		if(streamOfFileToZip != null) {
			byte data[] = new byte[BUFFER_SIZE];
			int count;
			
			BufferedInputStream origin = new BufferedInputStream(streamOfFileToZip, BUFFER_SIZE);
			ZipEntry entry = new ZipEntry(fileNameInZipFile);
			
			try
            {
                outputZipFile.putNextEntry(entry);
                while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1)
                {
                	outputZipFile.write(data, 0, count);
                }
                origin.close();
                outputZipFile.closeEntry();
            }
            catch(IOException x)
            {
            	x.printStackTrace();
            	try
            	{
            		origin.close();
            	}
            	catch(IOException e)
            	{
            		e.printStackTrace();
            	}
            }
		}
	}
	
	private FileInputStream getXMLFile(ProcessorSystem system) {
		FileInputStream input = null;
		
		try {
			// This reads the app's private storage. A missing file yields null, which
			// writeFileToZip skips.
			input = mActivity.openFileInput(system.getFileName());
		} catch (FileNotFoundException nfe) {
			nfe.printStackTrace();
		}
		
		return input;
	}

	// Retrieve the possibly invalid XML file that was backed up, if there is one
	private FileInputStream getJunkXmlFile(ProcessorSystem system) {
		try {
			// The "bad" prefix must stay in step with the entry name used in createSupportFile.
			File junkXmlFile = new File(mActivity.getFilesDir().toString() + "/bad" + system.getFileName());
			if (junkXmlFile.exists()) {
				return new FileInputStream(junkXmlFile);
			}
		} catch (FileNotFoundException nfe) {
			nfe.printStackTrace();
		}
		return null;
	}

	private void stopAllLogging() {
		TelnetManager.getInstance().stopLogging();
		RemoteAccessManager.getInstance().stopLogging();
		DebugLog.getInstance().stopLogging();
	}
	
	private void restartAllLogging() {
		TelnetManager.getInstance().startLogging();
		RemoteAccessManager.getInstance().startLogging();
		DebugLog.getInstance().startLogging();
	}
}
