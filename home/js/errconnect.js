alert('The update location could not be reached.');
