/* Page preparations of the portal stand-in, resources revision 2. */
document.documentElement.className += ' serviceapp';
