/*
 * Handles the messages that arrive during the dnsreg registration session. For a BYE, the
 * processor sends the BYE's response and cancels the session even if sending fails. For an RSP to
 * method code 1, it parses the gateway address from the Aoi field, stores it and moves the shared
 * service state to success or failure. Any other message type is answered with a 418 response. The
 * BYE and RSP paths return null, so there is nothing for the caller to send back.
 */
package unnamed;

import android.content.Context;

import com.cmcc.aoe.ds.AoiPushSetting;
import com.cmcc.aoe.util.Log;
import com.synolor.gegw.aoi.protocol.BYE;
import com.synolor.gegw.aoi.protocol.IAoiMessage;
import com.synolor.gegw.aoi.protocol.RSP;
import com.synolor.gegw.aoi.protocol.StatusCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.util.Properties;

public final class InfoProcessor implements MessageProcessor {
    private GatewayInfoGetter sessionHandler;
    private String tag = "DnsMessageProcessor";

    public InfoProcessor(GatewayInfoGetter sessionHandler) {
        this.sessionHandler = sessionHandler;
    }

    @Override
    public final IAoiMessage process(IAoiMessage message) {
        IAoiMessage response = null;
        // Codes 8 and 10 are handled as BYE and RSP; the casts rely on those codes belonging to
        // those classes.
        int type = message.getType().getCode();

        switch(type) {
        case 8:
        	BYE bye = (BYE)message;
            try {
                RSP res = bye.toResponse();
                this.sessionHandler.send(res, -1);
            } catch (AoiException ex) {
                ex.printStackTrace();
            } finally {
                // Runs whether or not toResponse or send threw, so a BYE always ends the session.
                this.sessionHandler.cancel();
            }
        	break;
        case 10:
        	RSP rsp = (RSP)message;
            switch (rsp.getFromMethod().getCode()) {
                case 1:
                	// The task is removed before the result is checked, so it is also removed when
                	// registration fails.
                	RegStore.getInstance(sessionHandler.getContext()).deleteByType("dnsreg");
                    // The three outcomes are: a non-200 status fails; a 200 whose Aoi has IP and
                    // PORT succeeds and cancels the session; a 200 without them fails and leaves
                    // the session open.
                    if (rsp != null && rsp.getStatusCode() != StatusCode._200) {
                        AoeManager.stateManager.setServiceState(AoeEvent.AOI_DNS_REG_FAILED);
                        Log.showTestInfo(this.tag, "DNS err: " + rsp.getStatusCode().getDesc());
                    } else if (saveGwInfo(rsp, this.sessionHandler.getContext())) {
                        AoeManager.stateManager.setServiceState(AoeEvent.AOI_DNS_REG_SUCC);
                        this.sessionHandler.cancel();
                    } else {
                        AoeManager.stateManager.setServiceState(AoeEvent.AOI_DNS_REG_FAILED);
                    }
                    break;
                default:
                	break;
            }
        	break;
            default:
            	Log.d(this.tag, "process:NOTHING EQAULS" + type);
            	// The reply is built from the incoming message; the cast assumes toResponse
            	// returns an RSP.
            	response = message.toResponse();
            	((RSP)response).setStatusCode(StatusCode._418);
                break;
        }
        return response;
    }

    /**
     * Reads the Aoi text as properties, using ';' as the line break, so "IP=a;PORT=b" becomes two
     * entries. Returns false when Aoi is null or IP or PORT is missing. A missing SSLPORT is
     * stored as null.
     */
    private boolean saveGwInfo(RSP response, Context context) {
        String aoi = response.getAoi();
        Log.d(this.tag, "saveAoeGwInfo:" + aoi);
        if (aoi == null) {
            return false;
        } else {
            aoi = aoi.replace(";", "\r\n");
            Properties properties = new Properties();
            InputStream stream = null;

            try {
            	stream = new StringBufferInputStream(aoi);
                properties.load(stream);

            } catch (IOException e) {
                // A load error is only printed; the IP and PORT check below then decides with
                // whatever was read.
                e.printStackTrace();
            } finally {
                if(stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            if(properties.getProperty("IP") == null || properties.getProperty("PORT") == null) {
                return false;
            }

            String imsi = AoeUtil.getSubscriberId(context);
            // The IMSI is kept only when AoeUtil.isSimValid accepts it; otherwise the gateway is
            // saved with a null IMSI.
            if (!AoeUtil.isSimValid(imsi, context)) {
                imsi = null;
            }

            GatewayInfo info = new GatewayInfo(properties.getProperty("IP"), properties.getProperty("PORT"), properties.getProperty("SSLPORT"), imsi);
            Log.w(this.tag, "Save IP、PORT、IMSI:" + aoi + " imsi:" + imsi);
            AoiPushSetting.updateAoiGwInfo(info, context);
            return true;
        }
    }
    
}
