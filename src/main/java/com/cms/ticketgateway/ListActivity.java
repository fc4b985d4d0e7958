/*
 * A screen with no behaviour beyond the share-item handling it inherits.
 */
package com.cms.ticketgateway;

import com.cms.thenavi.BaseNaviActivity;

public class ListActivity extends BaseNaviActivity {
}
