/*
 * Replays recorded GPS fixes into the engine's TBT, one line of gps_crash.txt in external storage
 * per second, until the file ends or isRunning is cleared.
 */
package com.autonavi.navi;

import android.os.Environment;

import com.autonavi.tbt.TBT;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class SetGPSInfor extends Thread{
	public boolean isRunning;
	private TBT m_tbt;
	public SetGPSInfor(){
		m_tbt = AutoNaviEngine.getInstance().tbt;
	}
	@Override
	public void run() {
		try{
			String path = Environment.getExternalStorageDirectory().getPath();
			FileInputStream fis = new FileInputStream(path+"/gps_crash.txt");
			InputStreamReader isr =new InputStreamReader(fis);
			BufferedReader br =new BufferedReader(isr);
			String str;
			isRunning = true;
			// The flag is checked after each line is read, so clearing it during the sleep stops
			// the loop before the next fix is sent; it is set true only once the file is open.
			while(((str = br.readLine())!=null) && isRunning){
				int n=0;
				if(str.length()>0)
				{
					String[] arrs = str.split(",");
					// Fields 0 to 3 are parsed as doubles and 5 to 10 as ints, field 4 is skipped;
					// a short or non-numeric line throws and ends the thread through the catch
					// below.
					m_tbt.setGPSInfor(1, Double.parseDouble(arrs[0]), Double.parseDouble(arrs[1]), Double.parseDouble(arrs[2]), Double.parseDouble(arrs[3]), Integer.parseInt(arrs[5]), Integer.parseInt(arrs[6]), Integer.parseInt(arrs[7]), Integer.parseInt(arrs[8]), Integer.parseInt(arrs[9]), Integer.parseInt(arrs[10]));
					sleep(1000);
				}
				n++;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
