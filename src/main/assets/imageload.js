/*
 * Image load times for the app's snJsBridge, injected when the page title arrives: each image
 * still loading is reported when it loads or fails, as a resource entry
 * {name, type: "imgload" or "imgerror", end: ms since navigation start}.
 */
(function () {
  if (window._snImageLoad || typeof snJsBridge == 'undefined') return;
  window._snImageLoad = true;

  function report(img, ok) {
    snJsBridge.onPushResData(_snWebviewKey, location.href, JSON.stringify({name: img.currentSrc || img.src,
      type: ok ? 'imgload' : 'imgerror', end: Math.round(window.performance ? performance.now() : 0)}));
  }

  function watch(img) {
    if (img._snWatched || img.complete) return;
    img._snWatched = true;
    img.addEventListener('load', function () { report(img, true); });
    img.addEventListener('error', function () { report(img, false); });
  }

  function scan() {
    var imgs = document.getElementsByTagName('img');
    for (var i = 0; i < imgs.length; i++) watch(imgs[i]);
  }

  scan();
  document.addEventListener('DOMContentLoaded', scan);
})();
