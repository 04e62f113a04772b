package com.velvetec.compat;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {
	/**
	 * Delete a file.
	 * @param context
	 * @param name
	 */
	public synchronized static void deleteFile(Context context, String name){
        File file = context.getFileStreamPath(name); 
        file.delete();
	}
	
	/**
	 * Write an array of lines separated by newline to a file.
	 * @param context
	 * @param name
	 * @param lines
	 */
	public synchronized static void writeLines(Context context, String name, String[] lines){
		try {
			FileOutputStream fos = context.openFileOutput(name, Context.MODE_APPEND | Context.MODE_PRIVATE);
			
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos));
			for (String line : lines) {
				writer.write(line);
				writer.write('\n');
			}
			writer.flush();
			writer.close();
			
			fos.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();			
		}
		
	}
	
	/**
	 * Write an array of lines separated by newline to a file, will rewrite the whole file.
	 * @param context
	 * @param name
	 * @param lines
	 */
	public synchronized static void rewriteLines(Context context, String name, String[] lines){
		FileOutputStream fos;
		try {
			fos = context.openFileOutput(name, Context.MODE_PRIVATE);

			int ln;
			for (ln = 0; ln < lines.length; ln++){
				String line = lines[ln];
				if (!line.endsWith("\n")){
					line = line + "\n";
				}
				fos.write(line.getBytes());
			}

			fos.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}						
	}

	/**
	 * Checks whether a file exists.
	 * @param context
	 * @param name
	 * @return
	 */
	public synchronized static boolean fileExists(Context context, String name){
		File file = context.getFileStreamPath(name); 
		return file.exists();
	}

	/**
	 * Returns the last modified datetime in milliseconds
	 * @param context
	 * @param name
	 * @return
	 */
	public synchronized static long getLastModified(Context context, String name){
		File file = context.getFileStreamPath(name); 
		return file.lastModified();
	}
	
	/**
	 * Read lines from file.
	 * @param context
	 * @param name
	 * @return
	 */
	public synchronized static String[] readLines(Context context, String name){
		FileInputStream fis;
		List<String> list = new ArrayList<String>();
		try {
			fis = context.openFileInput(name);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			String line = null;
			while((line=reader.readLine()) != null){
			    list.add(line);
			}

			reader.close();
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}						
		
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Read the lines from file, replace the lines that start with replaceStart, and then write lines back.
	 * @param context
	 * @param name
	 * @param replaceStart
	 * @param replaceLine
	 */
	public synchronized static void replaceLinesStartingWith(Context context, String name, String replaceStart, String replaceLine){
		String[] log = readLines(context, name);
		
		for (int i = 0; i < log.length; i++){
			if (log[i].startsWith(replaceStart)){
				log[i] = replaceLine;
			}
		}
		
		rewriteLines(context, name, log);
	}

	/**
	 * Read the lines from file, replace substring inside lines and write them back.
	 * @param context
	 * @param name
	 * @param key
	 * @param replaceValue
	 */
	public synchronized static void replaceInLines(Context context, String name, String key, String replaceValue){
		String[] log = readLines(context, name);
		
		for (int i = 0; i < log.length; i++){
			log[i] = log[i].replace(key, replaceValue);
		}
		
		rewriteLines(context, name, log);
	}
	
}
