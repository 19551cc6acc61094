alert('The user is disabled.');
