alert('A group file could not be read.');
