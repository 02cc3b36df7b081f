/* Stand-in for MXChip EasyLink's FTC listener interface (see EasyLinkAPI, a stand-in too). */
package com.mxchip.easylink;

public interface FTCListener {
	/** A device connected and sent its JSON description; called on the stand-in's thread. */
	void onFTCfinished(String ip, String jsonString);

	/** Never called by the stand-in. */
	void isSmallMTU(int mtu);
}
