// Home page: "show map" and logout (login status null) go to the app.
(function () {
    var bridge = window.android_cbg3app_interface;
    if (!bridge) return;
    var app = window.app = window.app || {};
    app.showMap = function () { bridge.showMap(); };
    app.loginStatusChanged = function (userHash, loginToken) {
        bridge.loginStatusChanged(userHash == null ? null : String(userHash),
            loginToken == null ? null : String(loginToken));
    };
})();
