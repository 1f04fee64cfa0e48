// Stand-in for the host framework's extension base class.
package com.cynenix.rhodes.extmanager;

public abstract class AbstractRhoExtension implements IRhoExtension {
}
