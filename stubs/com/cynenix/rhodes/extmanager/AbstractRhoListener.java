// Stand-in for the host framework's listener base class.
package com.cynenix.rhodes.extmanager;

public abstract class AbstractRhoListener implements IRhoListener {
}
