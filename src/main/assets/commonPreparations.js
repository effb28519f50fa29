/* bundled page preparations, revision 1: run after each page has loaded */
(function () {
    var header = document.querySelector('.portal-header');
    if (header) {
        header.style.display = 'none';
    }
})();
