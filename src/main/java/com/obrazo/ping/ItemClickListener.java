/*
 * Callback that receives the ServerDetailItem a user clicked.
 */
package com.obrazo.ping;

import com.obrazo.ping.data.ServerDetailItem;

public interface ItemClickListener {

    void onItemClick(ServerDetailItem item);

}
