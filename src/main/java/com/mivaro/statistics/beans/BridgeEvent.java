/*
 * Declares six BridgeEvent constants with no fields or methods.
 */
package com.mivaro.statistics.beans;

public enum BridgeEvent {

    onPushPageData, onPushResData, onPushAjaxData, onSaveResult, onCollectJsError, logDebug;

}
