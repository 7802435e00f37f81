// Stand-in for the Xianliao SDK's handle: the sign-in service is not rebuilt.
package org.xianliao.im.sdk.api;

public interface ISGAPI {
}
