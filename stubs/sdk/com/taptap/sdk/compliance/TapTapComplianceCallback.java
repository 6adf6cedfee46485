// Stand-in for the TapTap SDK (a sign-in service, not served here): the compliance result.
package com.taptap.sdk.compliance;

import java.util.Map;

public interface TapTapComplianceCallback {
    void onComplianceResult(int code, Map<String, ?> extra);
}
