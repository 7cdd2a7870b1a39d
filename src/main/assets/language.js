// A page's words (its data-zh attributes) in the language its "language" query names (en, zh; English when none).
if (new URLSearchParams(location.search).get('language') == 'zh') {
  var words = document.querySelectorAll('[data-zh]');
  for (var i = 0; i < words.length; i++) {
    words[i][words[i].placeholder === undefined ? 'textContent' : 'placeholder'] = words[i].getAttribute('data-zh');
  }
}
