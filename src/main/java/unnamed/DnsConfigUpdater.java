/*
 * Background thread that waits ten seconds, then splits its content into three pipe-separated
 * fields. It stores the text after each field's first colon as the DNS ip, port and sms settings,
 * then deletes the stored push setting.
 */
package unnamed;

import android.content.Context;

import com.cmcc.aoe.ds.AoiPushSetting;

public final class DnsConfigUpdater extends Thread {
	private byte[] content;
	private Context context;

	public DnsConfigUpdater(Context context, byte[] content) {
		this.content = content;
		this.context = context;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(10000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		String contents = new String(this.content);

		// A pipe past the first character and exactly three fields are required; any other content
		// changes no settings. A field without a colon is kept whole, because indexOf gives -1 and
		// substring then starts at 0.
		if (contents.indexOf("|") > 0) {
			String[] infos = contents.split("\\|");

			if (infos.length == 3) {
				String ip = infos[0].substring(infos[0].indexOf(":") + 1);
				String port = infos[1].substring(infos[1].indexOf(":") + 1);
				String sms = infos[2].substring(infos[2].indexOf(":") + 1);

				AoiPushSetting.updateDnsIp(ip, this.context);
				AoiPushSetting.updateDnsPort(port, this.context);
				AoiPushSetting.updateDnsSMS(sms, this.context);

				AoiPushSetting.delete(this.context);
			}
		}
	}
}
