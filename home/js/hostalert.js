alert('A host with this name already exists.');
