/*
 * The voice data file (ASS t=ttsfile): where it lies among the plain downloads and its size, in the
 * form AssTTSFile_Responsor reads. The file is stubs/server/data/download/tts/Resource.irf.
 */
package localserver;

import java.io.File;

import org.json.JSONObject;

public class TtsFileEndpoint implements Endpoint {
	public void answer(Call call) throws Exception {
		File file = new File(LocalServer.DATA, "download/tts/Resource.irf");
		JSONObject root = new JSONObject();
		if (!file.isFile()) {
			call.ass(root, 1, "");
			return;
		}
		root.put("url", LocalServer.base() + "/download/tts/Resource.irf");
		root.put("size", file.length());
		call.ass(root, 0, "");
	}
}
