alert('The hosts file could not be read.');
