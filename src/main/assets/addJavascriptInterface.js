/*
 * Below Android 4.2 the app registers no JS interface: this snJsBridge sends each call as a
 * JSON prompt {tag: "snJsBridge", mothedName, ...arguments} that the app's WebChromeClient
 * hands to its bridge.
 */
(function () {
  if (typeof snJsBridge != 'undefined') return;

  function call(method, args) {
    args.tag = 'snJsBridge';
    args.mothedName = method;
    prompt(JSON.stringify(args));
  }

  function timing(method) {
    return function (webviewKey, pageUrl, timingData) {
      call(method, {webviewKey: webviewKey, pageUrl: pageUrl, timingData: timingData});
    };
  }

  window.snJsBridge = {
    onPushPageData: timing('onPushPageData'),
    onPushResData: timing('onPushResData'),
    onPushAjaxData: timing('onPushAjaxData'),
    onSaveResult: function (webviewKey) { call('onSaveResult', {webviewKey: webviewKey}); },
    onCollectJsError: function (webviewKey, filename, msg, lineno, colno, href, stacks) {
      call('onCollectJsError', {webviewKey: webviewKey, filename: filename, msg: msg, lineno: lineno,
        colno: colno, href: href, stacks: stacks});
    },
    logDebug: function (debug) { call('logDebug', {debug: debug}); }
  };
})();
