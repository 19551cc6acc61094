alert('Unknown user name.');
