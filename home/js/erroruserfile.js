alert('The user file could not be read.');
