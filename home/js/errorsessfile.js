alert('A session profile file could not be read.');
