/*
 * Turns a queued Packet into the protocol message the gateway expects. The packet's type string
 * picks the message kind, and the message is filled from the packet and from settings stored for
 * the context. Registration messages also carry a user-agent string from buildUserAgent, which
 * reads the first stored version record and refreshes services once when none are stored. Every
 * built message takes its sequence number from the packet's seq, which must parse as an integer.
 * Types with no matching branch, including install and uninstall, give null, so callers must
 * accept a null result.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.cmcc.aoe.ds.AoiPushSetting;
import com.synolor.gegw.aoi.protocol.ClientNumber;
import com.synolor.gegw.aoi.protocol.ClientNumberType;
import com.synolor.gegw.aoi.protocol.IAoiMessage;
import com.synolor.gegw.aoi.protocol.LOG;
import com.synolor.gegw.aoi.protocol.POST;
import com.synolor.gegw.aoi.protocol.PSTA;
import com.synolor.gegw.aoi.protocol.REG;
import com.synolor.gegw.aoi.protocol.UserType;
import com.synolor.gegw.aoi.protocol.factory.RegFactory;
import com.synolor.gegw.aoi.protocol.factory.UserAgent;

import java.util.HashMap;
import java.util.List;

/**
 * AOI消息建造者
 */

public final class AoiMessageBuilder {
	/**
	 * 传入一个Packet
	 * 
	 * @param packet
	 * @param context
	 * @return IAoiMessage 返回消息实体类
	 */

	public final IAoiMessage build(Packet packet, Context context) {
		// Stays null for unmatched types; each branch below assigns it before configuring the
		// concrete message.
		IAoiMessage result = null;

		// Registration and app removal share one REG message; they differ only in the sign put
		// before the app id further down.
		if (("reg".equals(packet.getType()))
				|| ("uninstallApp".equals(packet.getType()))) {
			String imsi = AoiPushSetting.readAoiGwInfo(context).imsi;
			REG reg = RegFactory.getClientToAoiGateway(
					AoiPushSetting.readLid(context),
					imsi,
					UserAgent.getUAfromString(buildUserAgent(context)));
			result = reg;
			// The user is marked as a mobile subscriber only when a stored IMSI exists and passes
			// the SIM check; the value sent is then read fresh from the device, not taken from the
			// stored one.
			if ((imsi != null)
					&& (AoeUtil.isSimValid(imsi, context))) {
				reg.setIMSI("IMSI="
						+ AoeUtil.getSubscriberId(context));
				reg.setUserType(UserType.Mobile);
			} else {
				reg.setUserType(UserType.NoneNumber);
			}

			// reg puts a plus sign before the app id and uninstallApp a minus sign, e.g. app id
			// 123 becomes +123 or -123.
			if ("reg".equals(packet.getType()))
				reg.setACCEPTED("+" + packet.getAppId());
			else {
				reg.setACCEPTED("-" + packet.getAppId());
			}
			// Integer.parseInt throws NumberFormatException when seq is not numeric.
			reg.setMSEQ(Integer.parseInt(packet.getSeq()));

			reg.setAPN(AoeUtil.getApnExtraInfo(context));

		} else if ("post".equals(packet.getType())) {
			POST post = new POST();
			result = post;
			// The message goes from this device's stored LID to the target app id.
			post.setDst(new ClientNumber(ClientNumberType.APPID, packet.getAppId()));
			post.setSrc(new ClientNumber(ClientNumberType.LID,
					AoiPushSetting.readLid(context)));
			post.setDstAppid(packet.getAppId());
			post.setMSEQ(Integer.parseInt(packet.getSeq()));
			post.setTransMod(1);
			byte[] content = packet.getContent();
			// Null or empty content leaves both the body and its length unset.
			if ((content != null) && (content.length > 0)) {
				post.setContent(content);
				post.setContentLength(content.length);
			}

		} else if (("pushOn".equals(packet.getType()))
				|| ("pushOff".equals(packet.getType()))) {
			PSTA psta = new PSTA();
			result = psta;
			ClientNumber id = new ClientNumber(ClientNumberType.LID,
					AoiPushSetting.readLid(context));

			// Maps the single app id to true for pushOn and to false for pushOff.
			HashMap dst = new HashMap();
			dst.put(packet.getAppId(),
					Boolean.valueOf(("pushOn".equals(packet.getType()))));
			psta.setDst(dst);
			psta.setMSEQ(Integer.parseInt(packet.getSeq()));
			psta.setId(id);

		} else if (("install".equals(packet.getType()))
				|| ("uninstall".equals(packet.getType()))) {
			// no message is built for install and uninstall
		} else if ("log".equals(packet.getType())) {
			LOG log = new LOG();
			result = log;
			log.setContent(packet.getContent());
			int clen = packet.getContent().length;

			// The declared length is capped at 2048 while the full content stays attached, e.g.
			// 3000 bytes are declared as 2048 and 500 bytes as 500.
			if (clen >= 2048)
				log.setContentLength(2048);
			else {
				log.setContentLength(clen);
			}
			log.setLogType(1);
			log.setMSEQ(Integer.parseInt(packet.getSeq()));
		}

		return result;
	}

	public static String buildUserAgent(Context context) {
		StringBuffer sb = new StringBuffer();
		List list = AoeVersionDao
				.getInstance(context).getAllVersions();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// When no version is stored, services are refreshed and the list is read once more before
		// falling back.
		if (list.size() == 0) {
			AoeUtil.refreshServices(context);
			list = AoeVersionDao.getInstance(context).getAllVersions();
		}

		// Only the first record's version is used, giving a string such as
		// AOIP=x;OS=y;DEV=z;SCREEN=1080*1920; with width before height.
		if (list.size() > 0)
			sb.append("AOIP=" + ((AoeVersion) list.get(0)).getVersion()
					+ ";OS=" + OsInfo.osVersion + ";DEV=" + Build.MODEL + ";SCREEN="
					+ screenWidth + "*" + screenHeight + ";");
		else {
			// A fixed protocol version is used when the list is still empty after the refresh.
			sb.append("AOIP=0.9.0;OS=" + OsInfo.osVersion + ";DEV="
					+ Build.MODEL + ";SCREEN=" + screenWidth + "*"
					+ screenHeight + ";");
		}
		return sb.toString();
	}
}
