/*
 * Page timing and JS errors for the app's snJsBridge. Set by the app before injection:
 * _snWebviewKey (page key), _sn_webviewLatency (ms; faster pages are not sent),
 * _sn_perfpercent (percent of pages sent), _snapmLogEnable (debug log).
 * Data: page timing is JSON of ms from navigationStart; resources and ajax calls are JSON
 * each, resources joined by "$^$". The page is saved when the app leaves it (quitWebView)
 * or the page is hidden, so ajax calls made meanwhile go with it.
 */
(function () {
  if (window._snWebviewLoaded || typeof snJsBridge == 'undefined' || !window.performance) return;
  window._snWebviewLoaded = true;
  var key = _snWebviewKey, bridge = snJsBridge, saved = false;
  var latency = window._sn_webviewLatency || 0, percent = window._sn_perfpercent || 0;
  var sampled = Math.random() * 100 < percent;

  function log(msg) {
    if (window._snapmLogEnable) bridge.logDebug(String(msg));
  }

  function pageTiming() {
    var t = performance.timing, s = t.navigationStart;
    function at(v) { return v ? v - s : 0; }
    return JSON.stringify({
      redirect: t.redirectEnd - t.redirectStart, dns: t.domainLookupEnd - t.domainLookupStart,
      connect: t.connectEnd - t.connectStart, ssl: t.secureConnectionStart ? t.connectEnd - t.secureConnectionStart : 0,
      request: t.responseStart - t.requestStart, response: t.responseEnd - t.responseStart,
      domInteractive: at(t.domInteractive), domReady: at(t.domContentLoadedEventEnd),
      domComplete: at(t.domComplete), load: at(t.loadEventEnd)
    });
  }

  function resources() {
    var list = performance.getEntriesByType ? performance.getEntriesByType('resource') : [], out = [];
    for (var i = 0; i < list.length; i++) {
      out.push(JSON.stringify({name: list[i].name, type: list[i].initiatorType,
        start: Math.round(list[i].startTime), duration: Math.round(list[i].duration)}));
    }
    return out.join('$^$');
  }

  function save() {
    if (saved || !sampled) return;
    saved = true;
    var load = (performance.timing.loadEventEnd || Date.now()) - performance.timing.navigationStart;
    if (load < latency) return;
    bridge.onPushPageData(key, location.href, pageTiming());
    var res = resources();
    if (res) bridge.onPushResData(key, location.href, res);
    bridge.onSaveResult(key);
    log('sn_webview saved ' + location.href);
  }

  window.addEventListener('error', function (e) {
    bridge.onCollectJsError(key, String(e.filename || ''), String(e.message || ''), String(e.lineno || ''),
      String(e.colno || ''), location.href, String(e.error && e.error.stack || ''));
  });

  var open = XMLHttpRequest.prototype.open, send = XMLHttpRequest.prototype.send;
  XMLHttpRequest.prototype.open = function (method, url) {
    this._sn = {method: String(method), url: String(url)};
    return open.apply(this, arguments);
  };
  XMLHttpRequest.prototype.send = function () {
    var xhr = this, info = xhr._sn, start = Date.now();
    if (info && sampled) {
      xhr.addEventListener('loadend', function () {
        info.status = xhr.status;
        info.duration = Date.now() - start;
        bridge.onPushAjaxData(key, location.href, JSON.stringify(info));
      });
    }
    return send.apply(this, arguments);
  };

  window.quitWebView = save;
  window.addEventListener('pagehide', save);
})();
