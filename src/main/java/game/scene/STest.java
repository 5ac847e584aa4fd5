/*
 * Prepares the save folder on external storage: it makes the directory and its update/ subfolder,
 * copies the packaged list pack/fmap.b there, and records in RV.isSD whether storage was
 * available.
 */
package game.scene;

import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.root.RV;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class STest extends SBase{

	@Override
	public void Init() {
		/******************* 初始化存档目录 **********************/
		makerRes();
	}

	@Override
	public void update() {
		
	}

	@Override
	public void dispose() {
		
	}
	
	public void makerRes() {
		// A null RV.SDPath means no external storage, so nothing is created and RV.isSD is false.
		if (RV.SDPath != null) { //如果SD卡可用
			String dir = RV.SDPath;
			File dirf = new File(dir);
			dirf.mkdirs();
			String update = dir+"update/";
			File dirupdate = new File(update);
			dirupdate.mkdirs();
			File fmap = new File(dir + "fmap.b");
			if (!fmap.exists()) {
				copyFileList(dir);
			}
			// Any exception here is only printed, and RV.isSD is still set to true.
			try {
				InputStream is = new FileInputStream(fmap);
				copyFileList(dir);
				is.close();
				is = new FileInputStream(fmap);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			RV.isSD = true;
		} else {
			RV.isSD = false;
		}	
	}
	
	public void copyFileList(String dir){
		File fmap = new File(dir + "fmap.b");
		try {
			OutputStream out = new FileOutputStream(fmap);
			byte[] buf = new byte[1024];
			InputStream in = IVal.context.getAssets().open("pack/fmap.b");
			int len = 0;
			// Copies the asset in 1024-byte blocks until read returns no more data, overwriting
			// any existing fmap.b.
			while ((len=in.read(buf)) > 0 ) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
