/*
 * Feedback (MPS t=feedback: content, the text and the phone number on its own line). Feedback with
 * text is kept (an empty payload); empty feedback gets result code 1.
 */
package localserver;

import java.util.ArrayList;
import java.util.List;

public class FeedBackEndpoint implements Endpoint {
	static final List<String> received = new ArrayList<String>();

	public void answer(Call call) throws Exception {
		String content = call.param("content");
		if (content == null || content.trim().length() == 0) {
			call.mpsError(1, "反馈内容为空");
			return;
		}
		synchronized (received) {
			received.add(content);
		}
		call.mps(new Bin().pkg());
	}
}
