// Stand-in for the host framework's navigation data.
package com.cynenix.rhodes.extmanager;

public interface IRhoExtData {
}
