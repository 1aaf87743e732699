// Stand-in for the Audience Network SDK (ads are not rebuilt here): it reaches no network and
// loads no ad; each load reports "no fill" to its listener. See README.md.
package com.facebook.ads;

public interface Ad {
}
