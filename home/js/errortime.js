alert('The time allowed for this page has run out. Open the page again.');
