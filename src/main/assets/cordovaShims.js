/* bundled cordova shims: init() marks the page as running in the app */
function init() {
    window.serviceApp = true;
    document.documentElement.className += ' service-app';
}
