package com.ibm.lwi.utils.cli;

/**
 * Package-private, so only classes in this package can reference it.
 */
class MsgObject {
// Empty class used by Msg to locate the message bundle
// Do not delete!
}
