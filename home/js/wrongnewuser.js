alert('The user could not be registered.');
