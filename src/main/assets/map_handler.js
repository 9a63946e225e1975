// Map page: geolocation requests and map reset go to the app, which answers through
// app.__return_geolocation(location) and app.__return_geolocation_is_allowed(value).
(function () {
    var bridge = window.android_cbg3app_interface;
    if (!bridge) return;
    var app = window.app = window.app || {};
    app.requestGeolocation = function () { bridge.requestGeolocation(); };
    app.requestGeolocationPermission = function () { bridge.requestGeolocationPermisson(); };
    app.resetMap = function () { bridge.resetMap(); };
})();
