package com.velvitix.system;

import java.io.InputStream;
import java.net.URL;

/**<pre>
 * com.velvitix.system.Batcher
 * * 설명 : Batcher 처리루틴
 * </pre><p>
 */
public class Batcher {


	/**
	 * main.
	 * @param args
	 */
	public static void main(String[] args) {
		URL url = null;
		InputStream is = null;
		byte [] data = new byte[1024];
		System.out.println("[CSW] Batcher Start");
		if(args != null && args.length > 0){

			try {
				url = new URL(args[0]);
				is = url.openStream();
				int len = 0;
				int cnt = 0;
				while(true){
						cnt++;
						len = is.read(data);
						// Stops at end of stream or after 10000 reads, so at most 10000 x 1024 =
						// 10,240,000 bytes are printed.
						if(len<0 || cnt>10000) break;
						// The bytes are printed as they came, so no character is split between chunks.
						System.out.write(data,0,len);
				}
			}catch(Exception e){
				System.out.println("[CSW] Batcher.is.read ERROR:"+e);
				e.printStackTrace();
			}finally{
				try {
					if(is != null)is.close();
				} catch (Exception e) {
					System.out.println("[CSW] Batcher.is.close ERROR:"+e);
				}
			}
		}else{
			System.out.println("[CSW] ex)\n java Batcher [URL]");
		}
		System.out.println("[CSW] Batcher End");
	}

}
