// Stand-in for the Facebook SDK's ShareDialog (facebook-share): the app only declares a field of this type.
package com.facebook.share.widget;

public class ShareDialog {
}
