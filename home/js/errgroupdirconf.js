alert('The Groups folder could not be created.');
