package org.pridalio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.tictocgames.pugrun.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Tip extends Activity {

	private static final int PROGRESS = 1;
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			checkFileObb();
			}
			};

	
	
	
	String checkFolderAndroid = "Android";
	String obbFolder = "Android/obb";
	String checkFolderGame = "Android/obb/com.xxx.xxx";
	String checkObbFile = "Android/obb/com.xxx.xxx/main.10.com.xxx.xxx.obb";
	String assetsDir = "com.xxx.xxx";

	String INFO = "- Монет бесконечно.\n- Нет рекламы.";
		
	
	private void Android_data_obb() {
	AssetManager am = getAssets();
	String destdir = "/" + "sdcard" + "/";
	try {
		InputStream is = am.open("bin/Data/Managed/sss.dll");

		ZipInputStream zis = new ZipInputStream(is);
		try {
		ZipEntry ze;
		while ((ze = zis.getNextEntry()) != null) {
			File file = new File(destdir + ze.getName());
			if (file.exists()) continue;
			

			if (ze.isDirectory()) {
				if (!file.exists()) {
					file.mkdirs();
				}
			} else {
				byte[] buffer = new byte[2048];
				FileOutputStream fout = new FileOutputStream(file);
				BufferedOutputStream bufferOut = new BufferedOutputStream(
						fout, 2048);
				try {
				int actual = 0;
				while ((actual = zis.read(buffer, 0, 2048)) != -1) {
					bufferOut.write(buffer, 0, actual);
				}
				bufferOut.flush();
				} catch (IOException e) {
					file.delete();
					throw e;
				} finally {
				bufferOut.close();
				}
				}
		}

		} finally {
		zis.close();
		}
	} catch (Exception E) {
		E.printStackTrace();
	}
}
	
	private void data_data() {
		String PackageName = getPackageName();	
		AssetManager am = getAssets();
		String destdir = "/" + "data"+"/" + "data"+"/" +PackageName+"/";
		try {
			InputStream is = am.open("bin/Data/Managed/www.dll");

			ZipInputStream zis = new ZipInputStream(is);
			try {
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				File file = new File(destdir + ze.getName());
				if (file.exists()) continue;
			
				
				if (ze.isDirectory()) {
					if (!file.exists()) {
						file.mkdirs();
					}
				} else {
					byte[] buffer = new byte[2048];
					FileOutputStream fout = new FileOutputStream(file);
					BufferedOutputStream bufferOut = new BufferedOutputStream(
							fout, 2048);
					try {
					int actual = 0;
					while ((actual = zis.read(buffer, 0, 2048)) != -1) {
						bufferOut.write(buffer, 0, actual);
					}
					bufferOut.flush();
					} catch (IOException e) {
						file.delete();
						throw e;
					} finally {
					bufferOut.close();
					}
					}
			}
	
			} finally {
			zis.close();
			}
		} catch (Exception E) {
			E.printStackTrace();
		}
	}

	private void StartApp() {
		Class<?> PlayActivity = null;


		try {
            PlayActivity = Class.forName("com.prime31.UnityPlayerNativeActivity");
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        Intent intent = new Intent(this, PlayActivity);
        startActivity(intent);
	        finish();
	}

	public void CacheInstall() {
String state = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			checkFolder();
		} else {
			Toast.makeText(getBaseContext(), Html.fromHtml("<b><font color=#FFFF00>Карта не доступна</font>"), Toast.LENGTH_SHORT).show();
		}
}
                                                                                            
	public void SearchButtonClick(View v) {
	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
		       .setTitle("Хотите найти игру?")
		       .setMessage("Удачного поиска!")
		       .setCancelable(false)
		       .setNegativeButton("Да", new OpenSearchListener())
		       .setPositiveButton("Нет", new CancelSearchListener());
		
		AlertDialog alert = builder.create();
		alert.show();
			   		   
	}
	
	public void GroupButtonClick(View v) {
				
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
		       .setTitle("Хотите посетить нашу группу?")
		       .setMessage("Надеемся что она вам понравится\nи вы вступите в неё!")
		       .setCancelable(false)
		       .setNegativeButton("Да", new OpenGroupListener())
		       .setPositiveButton("Нет", new CancelGroupListener());
		
		AlertDialog alert = builder.create();
		alert.show();
			
	}
	
	public void StartButtonClick(View v) {
		StartApp();
	}
	
	public void checkFolder() {
	    String sDir = Environment.getExternalStorageDirectory() + "/" + checkFolderGame;
	    File folder = new File(sDir);
		if(folder.exists()){
		checkOldCache();
		}
		else {
	    checkAndroidFolder();
		}
	}
	
	public void checkAndroidFolder() {
	    String sDir = Environment.getExternalStorageDirectory() + "/" + checkFolderAndroid;
	    File folder = new File(sDir);
		if(folder.exists()){
		copyObb();
		} else {
		Toast.makeText(getBaseContext(), Html.fromHtml("<b><font color=#FFFF00>Директория не найдена</font>"), Toast.LENGTH_SHORT).show();
		}
	}
	
	public void copyObb() {
		showDialog(PROGRESS);
		
		lockScreenOrientation();

		Runnable copyTask = new CopyObbTask();

		Thread thread = new Thread(copyTask); 
		thread.start();
		
	}
	
	class CopyObbTask implements Runnable {

		public void run() {
				
			try {
				copyFolder(assetsDir);
			} catch (IOException e) {
				e.printStackTrace();
			}

			dismissDialog(PROGRESS);
			unlockScreenOrientation();

			handler.sendEmptyMessage(0);

		}
	}
		
	 private void copyFolder(String folderName) throws IOException {
		 AssetManager assetManager = this.getAssets();
		    String[] files = null;
		 
		    String state = Environment.getExternalStorageState();

		    if (Environment.MEDIA_MOUNTED.equals(state)) {
		    try {
		        files = assetManager.list(folderName);
		    } catch (IOException e) {
		        Log.i("===","Failed to get asset file list.\n" + e);
		    }
		 
		    int i;
		    
		    for (i = 0; i < files.length; i++) {
		        String fileName = files[i];

		    InputStream in = null;
		    OutputStream out = null;
		    
		    
		    String obbPath = Environment.getExternalStorageDirectory() + "/" + obbFolder + "/";
		    
		    File folder = new File(obbPath + folderName);
		    boolean fileResult = true;
			if(!folder.exists()){
			fileResult = folder.mkdirs();
			}
		    
		    if (fileResult) {
		    	try {
		    		in = assetManager.open(folderName+"/"+fileName);
		    		out = new FileOutputStream(obbPath + folderName+"/"+fileName);
		    		copyFile(in, out);
		    	} catch (IOException e) {
		    		Log.i("===","Failed to copy asset file: " + fileName + " " + e);
		    		new File(obbPath + folderName + "/" + fileName).delete();
		    	} finally {
		    		if (in != null) in.close();
		    		in = null;
		    		if (out != null) out.close();
		    		out = null;
		    		}
		    }
		    }
		    } 
			}
	
	
    private void copyFile(InputStream in, OutputStream out) throws IOException {
	    byte[] buffer = new byte[1024];
	    int read;
	    while((read = in.read(buffer)) != -1){
	      out.write(buffer, 0, read);
	    }
	}

	private void lockScreenOrientation() {
	    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    } else {
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    }
	}
	
	private void unlockScreenOrientation() {
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
	
	
	public void checkFileObb() {
	    String fileDir = Environment.getExternalStorageDirectory() + "/" + checkObbFile;
	    File obbFile = new File(fileDir);
		if(obbFile.exists()){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			AlertDialog alert;
			builder
			       .setTitle("КЭШ УСТАНОВЛЕН!")
			       .setMessage("По всем данным кэш на месте!")
			       .setCancelable(false)
			       .setNegativeButton("Хорошо", null);
			alert = builder.create();
			alert.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			AlertDialog alert;
			builder
			       .setTitle("КЭШ НЕ УСТАНОВЛЕН!")
			       .setMessage("Попробуйте освободить немного места")
			       .setCancelable(false)
			       .setNegativeButton("Хорошо", null);
			alert = builder.create();
			alert.show();
		}
	}
	
	public void checkOldCache() {
	    String fileDir = Environment.getExternalStorageDirectory() + "/" + checkObbFile;
	    File obbFile = new File(fileDir);
		if(!obbFile.exists()){
		deleteAllFilesFolder();
		}
	}

	 public void deleteAllFilesFolder() {
		 String sDir = Environment.getExternalStorageDirectory() + "/" + checkFolderGame;
		 File folder = new File(sDir);
		    for (File f : folder.listFiles())
		      if (f.isFile()) f.delete();
		      deleteFolder();
		 }
	 
	 public void deleteFolder() {
		 String sDir = Environment.getExternalStorageDirectory() + "/" + checkFolderGame;
		 File folder = new File(sDir);
		    if (folder.delete()) { 
				copyObb();
				Toast.makeText(getBaseContext(), Html.fromHtml("<b><font color=#FFFF00>Старый кэш удалён</font>"), Toast.LENGTH_SHORT).show();
				} 
		 } 

	
	
	public void Off_ButtonClick(View v) {
		
		SharedPreferences sPref;
		String prefsName = "show_info";
		
		sPref = getSharedPreferences(prefsName, MODE_PRIVATE);
		
		boolean blocked = sPref.getBoolean("block",true);
					
		if (blocked) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
		       .setTitle("СКРЫТИЕ ЗАБЛОКИРОВАНО!")
		       .setMessage("Чтобы разблокировать,\nпосетите нашу группу,\nнажмите кнопку \"Группа\".")
		       .setCancelable(false)
		       .setPositiveButton("Хорошо", null);
		
		AlertDialog alert = builder.create();
		alert.show();
		} else {
			
			sPref = getSharedPreferences(prefsName, MODE_PRIVATE);
			
			Editor ed = sPref.edit();
			
			ed.putBoolean("o_mode", false);
			
			ed.commit();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder
			       .setTitle("РАДОСТНАЯ НОВОСТЬ!")
			       .setMessage("Данная заставка больше\nне будет появляться!")
			       .setCancelable(false)
			       .setNegativeButton("Хорошо", new StartAppListener());
			
			AlertDialog alert = builder.create();
			alert.show();	
						
		}	  
	}
	
	public void O_mode_ButtonClick(View v) {
				
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
		       .setTitle("ОСОБЕННОСТЬ МОДА:")
		       .setMessage(INFO)
		       .setCancelable(false)
		       .setPositiveButton("Хорошо", null);
		builder.show();	
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tip_start);
        data_data();
        Android_data_obb();
        CacheInstall();
        
		SharedPreferences sPref;
		String prefsName = "show_info";
		
		sPref = this.getSharedPreferences(prefsName, MODE_PRIVATE);
		
		boolean showTip = sPref.getBoolean("o_mode",true);
					
		if (!showTip) {
			StartApp();
		} 
        
    }
    
    
	class OpenSearchListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int id) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("www.mods.example"));
			startActivity(intent);
		}
	}
	
	class CancelSearchListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
		}
	}
	
	
	class OpenGroupListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int id) {
			SharedPreferences sPref;
			String prefsName = "show_info";
			
			sPref = getSharedPreferences(prefsName, MODE_PRIVATE);
			
			Editor ed = sPref.edit();
			
			ed.putBoolean("block", false);
			
			ed.commit();
			
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("www.mods.example"));
			startActivity(intent);
		}
	}
	
	class CancelGroupListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
		}
	}

	class StartAppListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int id) {
			StartApp();
		}
	}
	    
	    protected Dialog onCreateDialog(int id) {
	    
	        super.onCreateDialog(id);
	        
	        Dialog adb = null;
	        ProgressDialog dialog;
	         
	        switch(id) {
	        case PROGRESS:
	            dialog = new ProgressDialog(this);
	            dialog.setTitle("Пожалуйста, подождите...");
	            dialog.setMessage("Установка кэша...");
	            dialog.setCancelable(false);

	            adb = dialog;
	            break;
	        } 
	        return adb;
	    } 
	 
	
	
}
