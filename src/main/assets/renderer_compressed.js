/* Renders the letter's body once the page is read: sanitized, then its height told to the app. */
document.addEventListener("DOMContentLoaded",function(){DOMPurify.sanitize(document.body);MessageRenderJsBridge.onDOMContentLoaded();contentLoaded()});
