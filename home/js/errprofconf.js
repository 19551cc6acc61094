alert('The session profiles could not be made from the old configuration.');
