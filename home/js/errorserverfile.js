alert('The servers file could not be read.');
