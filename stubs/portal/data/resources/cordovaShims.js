/* Cordova shims of the portal stand-in, resources revision 2. */
function init() {}
